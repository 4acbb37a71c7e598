// Stand-in for the maker's com.talrinor.network library (not available here): an HTTP POST ready to send.
package com.talrinor.network.protocol;

/**
 * A POST: target URL, body and its content type, and the bean class of the reply data.
 */
public class Request {
    public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";

    public final String url;
    public final byte[] body;
    public final String contentType;
    public final Class<?> responseClass;

    public Request(String url, byte[] body, String contentType, Class<?> responseClass) {
        this.url = url;
        this.body = body;
        this.contentType = contentType;
        this.responseClass = responseClass;
    }
}
