/*
 * Runnable that sends one analytics event with category Appcast, action AppLaunchOnReceive and the
 * given label, whenever the metrics tracker hands back an analytics Tracker.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class AppLaunchOnReceiveTask implements Runnable {
    
    final MetricsTracker tracker;
    final String label;

    final boolean foreground;

    AppLaunchOnReceiveTask(MetricsTracker metricsTracker, String s, boolean flag) {
        tracker = metricsTracker;
        label = s;
        foreground = flag;
    }

    public void run() {
        Tracker trackerFl = tracker.getAnalyticsTracker();

        // With no Tracker the event is dropped; nothing here keeps it to send later.
        if (trackerFl != null) {
            // The foreground flag becomes the event value, so true reports 1 and false reports 0.
            HitBuilders.EventBuilder event =
                    new HitBuilders.EventBuilder()
                            .setCategory("Appcast")
                            .setAction("AppLaunchOnReceive")
                            .setLabel(label)
                            .setValue((foreground) ? 1L : 0L);
            trackerFl.send(event.build());
        }
    }
}
