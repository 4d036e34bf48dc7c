package com.bratano.app.sync;

import com.google.android.gms.b.f;
import com.google.android.gms.b.j;

class CountersTask implements Runnable {

    final MetricsTracker tracker;

    final long amount;
    final String label;
    final String category;

    /**
     * secondLabel becomes category. Unlike ClicksEventTask, a null category is still passed to c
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
        j trackerFl = tracker.getAnalyticsTracker();

        if (trackerFl != null) {
            f counterType =
                new f().a("Counters")
                        .b(label)
                        .c(category)
                        .a(amount);
            trackerFl.a(counterType.a());
        }
    }
}
