package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class ConflictBlockedByRestoreTask implements Runnable {

    final MetricsTracker tracker;
    final String label;

    ConflictBlockedByRestoreTask(MetricsTracker metricsTracker, String s) {
        tracker = metricsTracker;
        label = s;
    }

    /**
     * Sends "AppLaunchBlockedByRestore" with the label. It is dropped, not retried, when
     * getAnalyticsTracker returns null.
     */
    public void run() {
        j trackerFl = tracker.getAnalyticsTracker();

        if (trackerFl != null) {
            f event =
                new f().a("ConflictUI")
                        .b("AppLaunchBlockedByRestore")
                        .c(label);

            trackerFl.a(event.a());
        }
    }
}
