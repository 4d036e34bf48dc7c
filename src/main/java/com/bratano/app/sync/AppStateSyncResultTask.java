package com.bratano.app.sync;

class AppStateSyncResultTask implements Runnable {
    final MetricsTracker tracker;
    final String key;
    final String value;
    final long durationMillis;

    AppStateSyncResultTask(MetricsTracker tracker, String key, String value, long durationMillis) {
        this.tracker = tracker;
        this.key = key;
        this.value = value;
        this.durationMillis = durationMillis;
    }

    @Override
    public void run() {
        com.google.android.gms.b.j androidAnalytics = tracker.getAndroidAnalytics();
        if (androidAnalytics != null) {
            androidAnalytics.a(
                    new com.google.android.gms.b.f().a("AppStateSyncResult")
                            .b(key)
                            .c(value)
                            .a(durationMillis)
                            .a());
        }
    }
};
