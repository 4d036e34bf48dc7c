/*
 * Runnable that sends one RecentsUI analytics event with action Started and no label or value.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class RecentsStartedTask implements Runnable {

    final MetricsTracker tracker;

    RecentsStartedTask(MetricsTracker metricsTracker) {
        tracker = metricsTracker;
    }

    public void run() {
        Tracker trackerFl = tracker.getAnalyticsTracker();

        // Nothing is sent when no Tracker is available.
        if (trackerFl != null) {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory("RecentsUI")
                            .setAction("Started");

            trackerFl.send(event.build());
        }
    }
}
