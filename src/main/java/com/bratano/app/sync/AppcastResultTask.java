/*
 * Runnable that sends one AppcastResult analytics event, with action Result and the given label,
 * carrying the result code as its value.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class AppcastResultTask implements Runnable {

    final MetricsTracker tracker;
    final String label;
    final int value;

    AppcastResultTask(MetricsTracker metricsTracker, String s, int i) {
        super();
        tracker = metricsTracker;
        label = s;
        value = i;
    }

    public void run() {
        Tracker flTracker = tracker.getAnalyticsTracker();

        // With a null Tracker nothing is sent.
        if (flTracker != null) {
            // Any nonzero code is reported as 1, so 7 and -1 both arrive as 1; the event keeps
            // only zero versus nonzero.
            HitBuilders.EventBuilder aEvent = new HitBuilders.EventBuilder().setCategory("AppcastResult")
                    .setAction("Result")
                    .setLabel(label)
                    .setValue((value == 0) ? 0L : 1L);//if value is 0, set 0 else set 1
            flTracker.send(aEvent.build());
        }
    }
}
