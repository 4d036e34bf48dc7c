/*
 * Runnable that sends one RecentsUI analytics event with action LongPress and no label or value.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class RecentsLongPressTask implements Runnable {

    final MetricsTracker tracker;

    RecentsLongPressTask(MetricsTracker metricsTracker) {
        tracker = metricsTracker;
    }

    public void run() {
        Tracker trackerFl = tracker.getAnalyticsTracker();

        // When getAnalyticsTracker returns null the event is dropped.
        if (trackerFl != null) {
            HitBuilders.EventBuilder event =
                    new HitBuilders.EventBuilder().setCategory("RecentsUI")
                        .setAction("LongPress");

            trackerFl.send(event.build());
        }
    }
}
