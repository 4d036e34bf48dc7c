package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class PackageLaunchedTask implements Runnable {

    final MetricsTracker tracker;

    final String label;

    PackageLaunchedTask(MetricsTracker metricsTracker, String s) {
        tracker = metricsTracker;
        label = s;
    }

    /**
     * Sends "PackageLaunched" with the label. No event is sent while getAnalyticsTracker returns
     * null.
     */
    public void run() {
        j trackerFl = tracker.getAnalyticsTracker();

        if (trackerFl != null) {
            f event =
                    new f().a("AppCastPull")
                            .b("PackageLaunched")
                            .c(label);

            trackerFl.a(event.a());
        }
    }
}
