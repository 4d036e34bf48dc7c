/*
 * Runnable that sends one Screen analytics event, with action On or Off chosen by the flag and no
 * label.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class ScreenStateTask implements Runnable {

    final MetricsTracker tracker;
    final boolean screenActive;

    ScreenStateTask(MetricsTracker metricsTracker, boolean flag) {
        tracker = metricsTracker;
        screenActive = flag;
    }

    public void run() {
        Tracker trackerFl = tracker.getAnalyticsTracker();

        // Nothing is sent when no Tracker is available.
        if (trackerFl != null) {
            HitBuilders.EventBuilder event =
                new HitBuilders.EventBuilder().setCategory("Screen")
                        .setAction((screenActive) ? "On" : "Off");

            trackerFl.send(event.build());
        }
    }
}
