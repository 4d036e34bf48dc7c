package com.bratano.app.sync;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Runnable that sends one Clicks analytics event, with the given integer as its value and an
 * optional label.
 */
class ClicksEventTask implements Runnable {

    final MetricsTracker tracker;
    final String label;
    final int value;
    final String category;

    /**
     * The first string becomes the event action and the last becomes the event label, whatever the
     * field names say.
     */
    ClicksEventTask(MetricsTracker metricsTracker, String s, int i, String s2) {
        super();

        tracker = metricsTracker;
        label = s;
        value = i;
        category = s2;
    }

    public void run() {

        Tracker flTracker = tracker.getAnalyticsTracker();
        if (flTracker != null) {
            HitBuilders.EventBuilder aEvent = new HitBuilders.EventBuilder().setCategory("Clicks")
                    .setAction(label)
                    .setValue(value);
            // A null category sends the event with no label at all, not with a null one.
            if (category != null) {
                aEvent.setLabel(category);
            }
            flTracker.send(aEvent.build());
        }
    }
}
