// Stand-in for the maker's com.talrinor.maframe library (not available here): outcome of a request.
package com.talrinor.maframe;

/**
 * Outcome of a request: code 0 means success, obj holds the reply data.
 */
public class Result<DataType> {
    public int code;
    public String message;
    public DataType obj;
}
