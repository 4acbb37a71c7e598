/*
 * The envelope around every action reply: a numeric code, a message and the untyped payload.
 */
package com.talrinor.wepay.request;

/**
 * The reply envelope of the payment server; resultCode 0 means success.
 */
public class ResponseData {

    public int resultCode;
    public String resultMsg;
    // The action's reply bean as JSON
    public Object resultData;

}
