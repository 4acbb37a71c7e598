// Stand-in for the maker's com.talrinor.network library (not available here): URL and reply type of one action.
package com.talrinor.network.protocol;

/**
 * Where a parameter class is posted and which bean its reply data is parsed into.
 */
public class CPProtocolAction {
    private final String url;
    private final Class<?> responseClass;

    public CPProtocolAction(String url, Class<?> responseClass) {
        this.url = url;
        this.responseClass = responseClass;
    }

    public String getUrl() {
        return url;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }
}
