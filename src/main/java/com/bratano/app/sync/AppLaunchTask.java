package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class AppLaunchTask implements Runnable {

    final MetricsTracker tracker;

    final boolean foreground;

    final String label;

    AppLaunchTask(MetricsTracker metricsTracker, boolean flag, String s) {
        tracker = metricsTracker;
        foreground = flag;
        label = s;
    }

    /**
     * foreground picks the "Foreground" or "Background" string. No event is sent while
     * getAnalyticsTracker returns null.
     */
    public void run() {
        j trackerFl = tracker.getAnalyticsTracker();

        if (trackerFl != null) {
            f event =
                new f().a("AppLaunch")
                        .b((foreground) ? "Foreground" : "Background")
                        .c(label);

            trackerFl.a(event.a());
        }
    }
}
