/*
 * Runnable that sends one ConflictUI event with action AppLaunchBlockedByRestore and the given
 * label.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class ConflictBlockedByRestoreTask implements Runnable {

    final MetricsTracker tracker;
    final String label;

    ConflictBlockedByRestoreTask(MetricsTracker metricsTracker, String s) {
        tracker = metricsTracker;
        label = s;
    }

    public void run() {
        Tracker trackerFl = tracker.getAnalyticsTracker();

        // When getAnalyticsTracker returns null the event is dropped.
        if (trackerFl != null) {
            HitBuilders.EventBuilder event =
                new HitBuilders.EventBuilder().setCategory("ConflictUI")
                        .setAction("AppLaunchBlockedByRestore")
                        .setLabel(label);

            trackerFl.send(event.build());
        }
    }
}
