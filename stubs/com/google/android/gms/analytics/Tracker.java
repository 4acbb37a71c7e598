// Stand-in for Google Analytics (com.google.android.gms.analytics, not available here): a tracker that sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Takes screen names and hits and drops them.
 */
public class Tracker {

    Tracker() {
    }

    /**
     * Does nothing here; the library would start collecting the advertising id.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setAppVersion(String version) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
