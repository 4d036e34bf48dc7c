/*
 * Identifies the current user to two analytics backends, each on its own. The Google Analytics
 * tracker is handed to tracker.setUserIdentity, and Segment gets the registered user ID. Either
 * backend may be absent without affecting the other.
 */
package com.bratano.app.sync;

import com.segment.analytics.Analytics;

class IdentifyUserTask implements Runnable {
    final MetricsTracker tracker;

    IdentifyUserTask(MetricsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        com.google.android.gms.analytics.Tracker androidAnalytics = tracker.getAnalyticsTracker();
        if (androidAnalytics != null)
            tracker.setUserIdentity(androidAnalytics);
        Analytics segmentAnalytics = tracker.getAnalytics();
        if (segmentAnalytics != null) {
            String userId = tracker.mUserDetailsStore.getRegisterUserId();
            // A null registered user ID skips the Segment identify call.
            if (userId != null)
                segmentAnalytics.identify(userId);
        }
    }
}
