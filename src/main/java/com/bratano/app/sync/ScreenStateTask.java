package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class ScreenStateTask implements Runnable {

    final MetricsTracker tracker;
    final boolean screenActive;

    ScreenStateTask(MetricsTracker metricsTracker, boolean flag) {
        tracker = metricsTracker;
        screenActive = flag;
    }

    /**
     * screenActive picks "On" or "Off". The event is dropped when no tracker exists.
     */
    public void run() {
        j trackerFl = tracker.getAnalyticsTracker();

        if (trackerFl != null) {
            f event =
                new f().a("Screen")
                        .b((screenActive) ? "On" : "Off");

            trackerFl.a(event.a());
        }
    }
}
