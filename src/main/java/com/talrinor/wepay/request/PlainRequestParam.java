package com.talrinor.wepay.request;

import com.talrinor.network.protocol.RequestParam;

/**
 * A request sent as its own fields, not 3DES-wrapped in an SdkRequestParam.
 */
public abstract class PlainRequestParam extends RequestParam {
}
