/*
 * Runnable that sends one ConflictUI event with action ConflictDialogCancelled and the given
 * label.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class ConflictDialogCancelledTask implements Runnable {

    final MetricsTracker tracker;

    final String label;

    ConflictDialogCancelledTask(MetricsTracker metricsTracker, String s) {
        tracker = metricsTracker;
        label = s;
    }

    public void run() {
        Tracker trackerFl = tracker.getAnalyticsTracker();

        // With a null Tracker nothing is sent.
        if (trackerFl != null) {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory("ConflictUI")
                    .setAction("ConflictDialogCancelled")
                    .setLabel(label);

            trackerFl.send(event.build());
        }
    }
}
