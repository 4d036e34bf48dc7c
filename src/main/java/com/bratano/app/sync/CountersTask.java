/*
 * Runnable that sends one Counters analytics event, with the first label as its action, the second
 * as its event label and the amount as its value.
 */
package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class CountersTask implements Runnable {

    final MetricsTracker tracker;

    final long amount;
    final String label;
    final String category;

    /**
     * secondLabel becomes category. Unlike ClicksEventTask, a null category is still passed to setLabel
     * rather than skipped.
     */
    CountersTask(MetricsTracker metricsTracker, String firstLabel, String secondLabel, long flAmount)
    {
        tracker = metricsTracker;
        label = firstLabel;
        category = secondLabel;
        amount = flAmount;
    }

    public void run()
    {
        Tracker trackerFl = tracker.getAnalyticsTracker();

        // When no Tracker is available the count is dropped.
        if (trackerFl != null) {
            // The amount goes through as a long with no change, so 1500 reports 1500;
            // AppcastResultTask, by contrast, folds its value to 0 or 1.
            HitBuilders.EventBuilder counterType =
                new HitBuilders.EventBuilder().setCategory("Counters")
                        .setAction(label)
                        .setLabel(category)
                        .setValue(amount);
            trackerFl.send(counterType.build());
        }
    }
}
