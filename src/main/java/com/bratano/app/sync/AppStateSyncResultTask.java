/*
 * Sends one Google Analytics event in the AppStateSyncResult category. The event uses key as the
 * action, value as the label and durationMillis as the numeric event value, so a run that took
 * 1500 ms is reported with value 1500.
 */
package com.bratano.app.sync;

class AppStateSyncResultTask implements Runnable {
    final MetricsTracker tracker;
    final String key;
    final String value;
    final long durationMillis;

    AppStateSyncResultTask(MetricsTracker tracker, String key, String value, long durationMillis) {
        this.tracker = tracker;
        this.key = key;
        this.value = value;
        this.durationMillis = durationMillis;
    }

    @Override
    public void run() {
        com.google.android.gms.analytics.Tracker androidAnalytics = tracker.getAnalyticsTracker();
        // Without an analytics tracker, the result is dropped, not queued.
        if (androidAnalytics != null) {
            androidAnalytics.send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("AppStateSyncResult")
                            .setAction(key)
                            .setLabel(value)
                            .setValue(durationMillis)
                            .build());
        }
    }
};
