package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class RecentsTaskDismissedTask implements Runnable {

    final MetricsTracker tracker;

    RecentsTaskDismissedTask(MetricsTracker metricsTracker) {
        tracker = metricsTracker;
    }

    /**
     * Carries no label or value, and is skipped entirely while getAnalyticsTracker returns null.
     */
    public void run() {
        j trackerFl = tracker.getAnalyticsTracker();

        if (trackerFl != null) {
            f event =
                    new f().a("RecentsUI")
                        .b("TaskDismissed");

            trackerFl.a(event.a());
        }
    }
}
