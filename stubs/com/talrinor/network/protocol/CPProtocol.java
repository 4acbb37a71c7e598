// Stand-in for the maker's com.talrinor.network library (not available here): a set of protocol actions.
package com.talrinor.network.protocol;

/**
 * A set of actions that registers itself into a protocol group.
 */
public interface CPProtocol {
    void load(CPProtocolGroup group);
}
