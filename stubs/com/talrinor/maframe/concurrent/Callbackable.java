// Stand-in for the maker's com.talrinor.maframe library (not available here): receiver of an asynchronous result.
package com.talrinor.maframe.concurrent;

/**
 * Receives an asynchronous result. T names the expected type; the argument arrives as Object.
 */
public interface Callbackable<T> {
    void callback(Object obj);
}
