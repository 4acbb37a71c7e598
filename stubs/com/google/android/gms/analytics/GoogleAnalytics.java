// Stand-in for Google Analytics (com.google.android.gms.analytics, not available here): hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of the analytics stand-in; nothing is ever sent.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance = null;

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * The tracking id is ignored here, while the library binds its tracker to that property id.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    /**
     * Log settings of the analytics library; there is nothing to log here.
     */
    public static class Logger {
        public void setLogLevel(int level) {
        }
    }
}
