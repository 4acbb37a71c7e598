/*
 * Every action URL is AppEnvironment.baseUrl followed by the path, joined without adding a slash.
 */
package com.talrinor.wepay.request;

import com.talrinor.wepay.app.AppEnvironment;

/**
 * Builds the URLs of the payment server actions.
 */
public final class ApiUrlBuilder {

    public static String buildUrl(String path) {
        return AppEnvironment.baseUrl + path;
    }

}
