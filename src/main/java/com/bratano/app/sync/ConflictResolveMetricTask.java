package com.bratano.app.sync;

class ConflictResolveMetricTask implements Runnable {
    final MetricsTracker tracker;
    final String packageName;

    ConflictResolveMetricTask(MetricsTracker tracker, String packageName) {
        this.tracker = tracker;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        com.google.android.gms.b.j androidAnalytics = tracker.getAndroidAnalytics();
        if (androidAnalytics != null) {
            androidAnalytics.a(
                    new com.google.android.gms.b.f().a("Conflict")
                            .b("ConflictOnResolve")
                            .c(packageName)
                            .a());
        }
    }
}
