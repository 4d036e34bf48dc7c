package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class ConflictDialogCancelledTask implements Runnable {

    final MetricsTracker tracker;

    final String label;

    ConflictDialogCancelledTask(MetricsTracker metricsTracker, String s) {
        tracker = metricsTracker;
        label = s;
    }

    /**
     * Sends "ConflictDialogCancelled" with the label, and nothing while getAnalyticsTracker
     * returns null.
     */
    public void run() {
        j trackerFl = tracker.getAnalyticsTracker();

        if (trackerFl != null) {
            f event = new f().a("ConflictUI")
                    .b("ConflictDialogCancelled")
                    .c(label);

            trackerFl.a(event.a());
        }
    }
}
