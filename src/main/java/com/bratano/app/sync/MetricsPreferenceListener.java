/*
 * Keeps the tracker's metricsEnabled flag in step with the report-metrics preference each time
 * that key changes.
 */
package com.bratano.app.sync;

import android.content.SharedPreferences;

import com.bratano.app.R;

class MetricsPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final MetricsTracker tracker;

    MetricsPreferenceListener(MetricsTracker metricsTracker) {
        tracker = metricsTracker;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // The key is looked up in resources on every change, and changes to any other key are
        // ignored.
        String key = tracker.context.getResources().getString(R.string.pref_key_report_metrics);
        if (key.equals(s)) {
            // A missing value gives the default true, so removing the preference turns metrics
            // back on.
            tracker.metricsEnabled = sharedPreferences.getBoolean(s, true);
        }
    }
}
