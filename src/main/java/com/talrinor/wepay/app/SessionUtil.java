/*
 * Stores a single string in a private SharedPreferences file and reads it back; every call needs
 * AppEnvironment.sAppContext to be set first.
 */
package com.talrinor.wepay.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the SDK certificate across launches. Its text doubles as the session id sent at start.
 */
public final class SessionUtil {

    private static final String PREFS_NAME = "wepay_session";
    private static final String KEY_CERTIFICATE = "certificate";

    private static SharedPreferences getPrefs() {
        return AppEnvironment.sAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The certificate text last saved, or null when none is stored.
     */
    public static String getSessionId() {
        return getPrefs().getString(KEY_CERTIFICATE, null);
    }

    public static void saveCertificate(String certificate) {
        // commit writes synchronously and its success flag is not checked; saving null removes the
        // key.
        getPrefs().edit().putString(KEY_CERTIFICATE, certificate).commit();
    }
}
