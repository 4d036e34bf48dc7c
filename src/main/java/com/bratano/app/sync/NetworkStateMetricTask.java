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
        com.google.android.gms.b.j androidAnalytics = tracker.getAndroidAnalytics();
        if (androidAnalytics != null) {
            com.google.android.gms.b.f appEventBuilder = new com.google.android.gms.b.f().a("NetworkStateOnSync");
            if (wifi) {
                appEventBuilder.b("Wifi");
            } else {
                appEventBuilder.b("Metered");
            }
            androidAnalytics.a(appEventBuilder.a());
        }
    }
}
