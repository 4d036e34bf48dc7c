// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics v4 in Play
// services): builders that turn an event, a screen view or a timing into the parameter map that
// Tracker.send takes, with Google Analytics' parameter names. Called members only.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder puts its hit type under "&t", each setter stores one parameter, and build() returns
 * a copy. Unlike Play services, these builders have no common HitBuilder base, so they lack custom
 * dimensions and session setters.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<String, String>();

        public EventBuilder() {
            map.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            map.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            map.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }

    public static class AppViewBuilder {
        private final Map<String, String> map = new HashMap<String, String>();

        public AppViewBuilder() {
            map.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }

    public static class TimingBuilder {
        private final Map<String, String> map = new HashMap<String, String>();

        public TimingBuilder() {
            map.put("&t", "timing");
        }

        public TimingBuilder setVariable(String variable) {
            map.put("&utv", variable);
            return this;
        }

        public TimingBuilder setValue(long value) {
            map.put("&utt", Long.toString(value));
            return this;
        }

        public TimingBuilder setCategory(String category) {
            map.put("&utc", category);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            map.put("&utl", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }
}
