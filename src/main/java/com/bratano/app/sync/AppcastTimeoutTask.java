package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class AppcastTimeoutTask implements Runnable {

    final MetricsTracker tracker;
    final String label;

    AppcastTimeoutTask(MetricsTracker metricsTracker, String s)
    {
        tracker = metricsTracker;
        label = s;
    }

    /**
     * Nothing is sent while getAnalyticsTracker returns null. The event is dropped, not retried.
     */
    public void run()
    {
        j flTracker = tracker.getAnalyticsTracker();
        if (flTracker != null) {
            f aEvent = new f().a("InAppcast").b("Timeout").c(label);
            flTracker.a(aEvent.a());
        }
    }
}
