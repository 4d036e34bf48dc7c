package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class LatestConflictPickedTask implements Runnable {

    final MetricsTracker tracker;
    final String label;

    LatestConflictPickedTask(MetricsTracker metricsTracker, String s) {
        tracker = metricsTracker;
        label = s;
    }

    /**
     * Sends "LatestConflictPicked" with the label. It is dropped, not retried, when
     * getAnalyticsTracker returns null.
     */
    public void run() {
        j trackerFl = tracker.getAnalyticsTracker();

        if (trackerFl != null) {
            f event =
                new f().a("ConflictUI")
                        .b("LatestConflictPicked")
                        .c(label);

            trackerFl.a(event.a());
        }
    }
}
