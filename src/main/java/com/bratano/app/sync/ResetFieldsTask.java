/*
 * When run, sets the tracker's Google Analytics and Segment client fields to null.
 */
package com.bratano.app.sync;

class ResetFieldsTask implements Runnable {
    final MetricsTracker tracker;

    ResetFieldsTask(MetricsTracker tracker) {
        this.tracker = tracker;
    }
    @Override public void run() {
        tracker.analyticsTracker = null;
        tracker.analytics = null;
    }
}
