/*
 * Runnable that sends one analytics event with category Appcast, action Receive and the given
 * label, but only when the tracker hands back an analytics Tracker.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class AppcastReceiveTask implements Runnable {

    final MetricsTracker tracker;
    final String label;

    AppcastReceiveTask(MetricsTracker metricsTracker, String s) {
        tracker = metricsTracker;
        label = s;
    }

    public void run() {
        Tracker trackerFl = tracker.getAnalyticsTracker();
        // With a null Tracker nothing is sent.
        if (trackerFl != null) {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory("Appcast")
                        .setAction("Receive")
                        .setLabel(label);

            trackerFl.send(event.build());
        }
    }
}
