/*
 * Sends the number of apps as one Segment "AppCount" event, with the count given at construction
 * in its totalApps property. When the tracker has no Segment client, running the task does
 * nothing.
 */
package com.bratano.app.sync;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

class AppCountTask implements Runnable {
    final MetricsTracker tracker;
    final int appCount;

    AppCountTask(MetricsTracker tracker, int appCount) {
        this.tracker = tracker;
        this.appCount = appCount;
    }

    @Override
    public void run() {
        Analytics segmentAnalytics = tracker.getAnalytics();
        if (segmentAnalytics != null) {
            segmentAnalytics.track(
                    "AppCount",
                    new Properties().putValue("totalApps", appCount));
        }
    }
};
