/*
 * Runnable that sends one AppLaunch analytics event, with the action Foreground or Background
 * chosen by the flag and the given string as its label.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class AppLaunchTask implements Runnable {

    final MetricsTracker tracker;

    final boolean foreground;

    final String label;

    /**
     * The arguments come as tracker, flag, label, while AppLaunchOnReceiveTask takes the label
     * before the flag.
     */
    AppLaunchTask(MetricsTracker metricsTracker, boolean flag, String s) {
        tracker = metricsTracker;
        foreground = flag;
        label = s;
    }

    public void run() {
        Tracker trackerFl = tracker.getAnalyticsTracker();

        // With no Tracker the event is skipped.
        if (trackerFl != null) {
            HitBuilders.EventBuilder event =
                new HitBuilders.EventBuilder().setCategory("AppLaunch")
                        .setAction((foreground) ? "Foreground" : "Background")
                        .setLabel(label);

            trackerFl.send(event.build());
        }
    }
}
