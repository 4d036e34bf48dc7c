package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class AnalyticsEventTask implements Runnable {
    final MetricsTracker tracker;
    final String category;
    final long value;
    final String label;
    final String action;

    /**
     * Values are captured at construction, so later changes do not alter the event that is sent.
     */
    AnalyticsEventTask(MetricsTracker tracker, String category, long value, String label,
            String action) {
        this.tracker = tracker;
        this.category = category;
        this.value = value;
        this.label = label;
        this.action = action;
    }
    @Override
    public void run() {
        Tracker gaTracker = tracker.getAnalyticsTracker();
        // Nothing is sent when getAnalyticsTracker returns null.
        if (gaTracker != null) {
            gaTracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(category)
                    .setValue(value)
                    .setVariable(label)
                    .setLabel(action)
                    .build());
        }
    }
}
