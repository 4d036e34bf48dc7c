/*
 * Sets the screen name on the Google Analytics tracker and sends an app view hit, skipping both
 * when the client is null.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class ScreenViewTask implements Runnable {
    final MetricsTracker tracker;
    final String screenName;

    ScreenViewTask(MetricsTracker tracker, String screenName) {
        this.tracker = tracker;
        this.screenName = screenName;
    }
    @Override public void run() {
        Tracker gaTracker = tracker.getAnalyticsTracker();
        if (gaTracker != null) {

            // The name is stored on the tracker itself, so later hits from it carry it too.
            gaTracker.setScreenName(screenName);
            gaTracker.send(new HitBuilders.AppViewBuilder().build());

        }
    }
}
