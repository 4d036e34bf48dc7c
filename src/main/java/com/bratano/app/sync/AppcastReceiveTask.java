package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class AppcastReceiveTask implements Runnable {

    final MetricsTracker tracker;
    final String label;

    AppcastReceiveTask(MetricsTracker metricsTracker, String s) {
        tracker = metricsTracker;
        label = s;
    }

    /**
     * Sends one event per run with the given label, and nothing while no tracker is available.
     */
    public void run() {
        j trackerFl = tracker.getAnalyticsTracker();
        if (trackerFl != null) {
            f event = new f().a("Appcast")
                        .b("Receive")
                        .c(label);

            trackerFl.a(event.a());
        }
    }
}
