package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class RecentsStartedTask implements Runnable {

    final MetricsTracker tracker;

    RecentsStartedTask(MetricsTracker metricsTracker) {
        tracker = metricsTracker;
    }

    /**
     * Carries no label or value, and is dropped when getAnalyticsTracker returns null.
     */
    public void run() {
        j trackerFl = tracker.getAnalyticsTracker();

        if (trackerFl != null) {
            f event = new f().a("RecentsUI")
                            .b("Started");

            trackerFl.a(event.a());
        }
    }
}
