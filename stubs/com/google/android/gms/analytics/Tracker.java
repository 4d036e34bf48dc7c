// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4 in Play services),
// which Maven Central does not serve in a usable form. Called members only. Its transport is the
// log: each hit, built exactly as for Google Analytics, is written as one line under LOG_TAG.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    public static final String LOG_TAG = "AnalyticsStandIn";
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

    /** Writes the hit, merged with the fields set on this tracker, to the log as one line. */
    public void send(Map<String, String> hit) {
        Map<String, String> merged = new TreeMap<String, String>(params);
        merged.putAll(hit);
        // Only logs the hit; the real Tracker dispatches it to Google Analytics.
        Log.i(LOG_TAG, merged.toString());
    }
}
