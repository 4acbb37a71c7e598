// Stand-in for Google Analytics (com.google.android.gms.analytics, not available here): builders of hit parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the parameter maps passed to Tracker.send.
 */
public class HitBuilders {

    /**
     * A screen view hit.
     */
    public static class AppViewBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        /**
         * Empty here; the library's constructor also sets the hit type (&t) to a screen view.
         */
        public AppViewBuilder() {
        }

        public AppViewBuilder setCustomDimension(int index, String dimension) {
            hit.put("&cd" + index, dimension);
            return this;
        }

        public AppViewBuilder setNewSession() {
            hit.put("&sc", "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
