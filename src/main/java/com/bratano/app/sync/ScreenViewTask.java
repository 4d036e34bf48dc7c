package com.bratano.app.sync;

import com.google.android.gms.b.e;
import com.google.android.gms.b.j;

class ScreenViewTask implements Runnable {
    final MetricsTracker tracker;
    final String screenName;

    ScreenViewTask(MetricsTracker tracker, String screenName) {
        this.tracker = tracker;
        this.screenName = screenName;
    }
    @Override public void run() {
        j gaTracker = tracker.getAnalyticsTracker();
        // Nothing is sent when getAnalyticsTracker returns null, for example after
        // ResetFieldsTask.
        if (gaTracker != null) {

            gaTracker.a(screenName);
            gaTracker.a(new e().a());

        }
    }
}
