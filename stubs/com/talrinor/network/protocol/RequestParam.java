// Stand-in for the maker's com.talrinor.network library (not available here): base of every request parameter.
package com.talrinor.network.protocol;

/**
 * Parameters of a request, sent as their Gson JSON, so this class has no fields.
 */
public abstract class RequestParam {

    /**
     * Encrypts the sensitive fields in place; call once per request.
     */
    public void encrypt() {
        onEncrypt();
    }

    protected abstract void onEncrypt();
}
