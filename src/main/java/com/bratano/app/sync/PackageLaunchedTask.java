/*
 * Runnable that sends one analytics event with category AppCastPull, action PackageLaunched and
 * the given label.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class PackageLaunchedTask implements Runnable {

    final MetricsTracker tracker;

    final String label;

    PackageLaunchedTask(MetricsTracker metricsTracker, String s) {
        tracker = metricsTracker;
        label = s;
    }

    public void run() {
        Tracker trackerFl = tracker.getAnalyticsTracker();

        // With a null Tracker nothing is sent.
        if (trackerFl != null) {
            HitBuilders.EventBuilder event =
                    new HitBuilders.EventBuilder().setCategory("AppCastPull")
                            .setAction("PackageLaunched")
                            .setLabel(label);

            trackerFl.send(event.build());
        }
    }
}
