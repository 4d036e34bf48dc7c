/*
 * Sends one Google Analytics timing hit, when run, built from the category, value, variable and
 * label captured at construction. The tracker's Google Analytics client is fetched at run time,
 * and nothing is sent if it is null.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class AnalyticsEventTask implements Runnable {
    final MetricsTracker tracker;
    final String category;
    final long value;
    final String variable;
    final String label;

    AnalyticsEventTask(MetricsTracker tracker, String category, long value, String variable,
            String label) {
        this.tracker = tracker;
        this.category = category;
        this.value = value;
        this.variable = variable;
        this.label = label;
    }
    @Override
    public void run() {
        Tracker gaTracker = tracker.getAnalyticsTracker();
        if (gaTracker != null) {
            gaTracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(category)
                    .setValue(value)
                    .setVariable(variable)
                    .setLabel(label)
                    .build());
        }
    }
}
