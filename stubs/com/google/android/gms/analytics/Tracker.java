// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4 in Play services),
// which Maven Central does not serve in a usable form. Called members only. It sends nothing
// anywhere: hits are built exactly as for Google Analytics and then dropped.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<String, String>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    /** No transport: the hit, with the fields set on this tracker, is delivered nowhere. */
    public void send(Map<String, String> hit) {
    }
}
