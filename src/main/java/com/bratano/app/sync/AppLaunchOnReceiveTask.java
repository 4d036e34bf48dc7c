package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class AppLaunchOnReceiveTask implements Runnable {
    
    final MetricsTracker tracker;
    final String label;

    final boolean foreground;

    AppLaunchOnReceiveTask(MetricsTracker metricsTracker, String s, boolean flag) {
        tracker = metricsTracker;
        label = s;
        foreground = flag;
    }

    /**
     * Encodes foreground as 1 and background as 0. Nothing is sent while getAnalyticsTracker
     * returns null.
     */
    public void run() {
        j trackerFl = tracker.getAnalyticsTracker();

        if (trackerFl != null) {
            f event =
                    new f()
                            .a("Appcast")
                            .b("AppLaunchOnReceive")
                            .c(label)
                            .a((foreground) ? 1L : 0L);
            trackerFl.a(event.a());
        }
    }
}
