// Stand-in for the maker's com.talrinor.network library (not available here): marks parameters whose reply may be cached.
package com.talrinor.network.protocol;

/**
 * Marker for parameters whose reply may be cached.
 */
public abstract class CacheRequestParam extends RequestParam {
}
