/*
 * Reports whether a sync ran on Wifi or a metered connection, as a NetworkStateOnSync event.
 * Nothing is sent when no analytics tracker is available.
 */
package com.bratano.app.sync;

class NetworkStateMetricTask implements Runnable {
    final MetricsTracker tracker;
    final boolean wifi;

    NetworkStateMetricTask(MetricsTracker tracker, boolean wifi) {
        this.tracker = tracker;
        this.wifi = wifi;
    }

    @Override
    public void run() {
        com.google.android.gms.analytics.Tracker androidAnalytics = tracker.getAnalyticsTracker();
        if (androidAnalytics != null) {
            com.google.android.gms.analytics.HitBuilders.EventBuilder appEventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("NetworkStateOnSync");
            // Any connection that is not Wifi is reported as Metered; there is no third action.
            if (wifi) {
                appEventBuilder.setAction("Wifi");
            } else {
                appEventBuilder.setAction("Metered");
            }
            androidAnalytics.send(appEventBuilder.build());
        }
    }
}
