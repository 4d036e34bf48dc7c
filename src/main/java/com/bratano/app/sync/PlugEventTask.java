/*
 * Sends one Segment PlugEvent, when run, carrying the pluggedIn, plugType, chargePercent and
 * onWifi values captured at construction. The client is fetched at run time, and nothing is sent
 * when it is null.
 */
package com.bratano.app.sync;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

class PlugEventTask implements Runnable {
    final MetricsTracker tracker;
    final boolean pluggedIn;
    final String plugType;
    final float chargePercent;
    final boolean onWifi;

    PlugEventTask(MetricsTracker tracker, boolean pluggedIn, String plugType,
            float chargePercent, boolean onWifi) {
        this.tracker = tracker;
        this.pluggedIn = pluggedIn;
        this.plugType = plugType;
        this.chargePercent = chargePercent;
        this.onWifi = onWifi;
    }

    @Override public void run() {
        Analytics analytics = tracker.getAnalytics();
        if (analytics != null) {
            analytics.track("PlugEvent",
                new Properties().putValue("pluggedIn", pluggedIn)
                        .putValue("plugType", plugType)
                        .putValue("chargePercent", chargePercent)
                        .putValue("onWifi", onWifi)
            );
        }
    }
}
