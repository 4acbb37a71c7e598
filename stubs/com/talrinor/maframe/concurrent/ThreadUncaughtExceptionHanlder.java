// Stand-in for the maker's com.talrinor.maframe library (not available here): logs a caught exception.
package com.talrinor.maframe.concurrent;

import android.util.Log;

/**
 * Logs an exception; never rethrows.
 */
public class ThreadUncaughtExceptionHanlder {
    private static final String TAG = "UncaughtException";

    public ThreadUncaughtExceptionHanlder() {
    }

    public void uncaughtException(Throwable ex) {
        Log.e(TAG, "Exception in " + Thread.currentThread().getName(), ex);
    }
}
