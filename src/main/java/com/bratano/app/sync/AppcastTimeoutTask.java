/*
 * Runnable that sends one Timeout analytics event with the given label when a Tracker is
 * available.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class AppcastTimeoutTask implements Runnable {

    final MetricsTracker tracker;
    final String label;

    AppcastTimeoutTask(MetricsTracker metricsTracker, String s)
    {
        tracker = metricsTracker;
        label = s;
    }

    public void run()
    {
        Tracker flTracker = tracker.getAnalyticsTracker();
        if (flTracker != null) {
            // The category here is InAppcast, not the Appcast used by the receive and launch
            // events.
            HitBuilders.EventBuilder aEvent = new HitBuilders.EventBuilder().setCategory("InAppcast").setAction("Timeout").setLabel(label);
            flTracker.send(aEvent.build());
        }
    }
}
