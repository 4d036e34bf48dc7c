/*
 * Records a Google Analytics event in the Conflict category, with action ConflictOnResolve and the
 * package name as label. The action is the only difference from the commit metric, so the two can
 * be counted apart for the same package. Nothing is sent without an analytics tracker.
 */
package com.bratano.app.sync;

class ConflictResolveMetricTask implements Runnable {
    final MetricsTracker tracker;
    final String packageName;

    ConflictResolveMetricTask(MetricsTracker tracker, String packageName) {
        this.tracker = tracker;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        com.google.android.gms.analytics.Tracker androidAnalytics = tracker.getAnalyticsTracker();
        if (androidAnalytics != null) {
            androidAnalytics.send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Conflict")
                            .setAction("ConflictOnResolve")
                            .setLabel(packageName)
                            .build());
        }
    }
}
