package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class ClicksEventTask implements Runnable {

    final MetricsTracker tracker;
    final String label;
    final int value;
    final String category;

    ClicksEventTask(MetricsTracker metricsTracker, String s, int i, String s2) {
        super();

        tracker = metricsTracker;
        label = s;
        value = i;
        category = s2;
    }

    /**
     * Sends one event per run, and nothing at all while getAnalyticsTracker returns null.
     */
    public void run() {

        j flTracker = tracker.getAnalyticsTracker();
        if (flTracker != null) {
            f aEvent = new f().a("Clicks")
                    .b(label)
                    .a(value);
            // A null category is left out instead of being passed to c.
            if (category != null) {
                aEvent.c(category);
            }
            flTracker.a(aEvent.a());
        }
    }
}
