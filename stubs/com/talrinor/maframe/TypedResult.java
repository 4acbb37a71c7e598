// Stand-in for the maker's com.talrinor.maframe library (not available here): typed outcome of a protocol request.
package com.talrinor.maframe;

/**
 * Result of a protocol request. MessageType only names the message type of the protocol.
 */
public class TypedResult<DataType, MessageType> extends Result<DataType> {
}
