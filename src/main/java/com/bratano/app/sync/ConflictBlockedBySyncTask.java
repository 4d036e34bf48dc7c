package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class ConflictBlockedBySyncTask implements Runnable {

    final MetricsTracker tracker;

    final String label;

    ConflictBlockedBySyncTask(MetricsTracker metricsTracker, String s) {
        tracker = metricsTracker;
        label = s;
    }

    /**
     * Sends "AppLaunchBlockedBySync" with the label. It is dropped, not retried, when
     * getAnalyticsTracker returns null.
     */
    public void run() {
        j trackerFl = tracker.getAnalyticsTracker();

        if (trackerFl != null) {
            f event =
                new f().a("ConflictUI")
                    .b("AppLaunchBlockedBySync")
                    .c(label);

            trackerFl.a(event.a());
        }
    }
}
