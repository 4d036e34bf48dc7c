/*
 * Sends a Segment event, AppInstall or AppUninstall depending on isInstall, with the package name,
 * version code and version name, when run. The version details are read when the task runs, not
 * when it is created, and nothing is sent if the tracker's Segment client is null.
 */
package com.bratano.app.sync;

import com.bratano.app.agreements.PackageUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

class PackageEventTask implements Runnable {
    final MetricsTracker tracker;
    final String packageName;
    final boolean isInstall;

    PackageEventTask(MetricsTracker tracker, String packageName, boolean isInstall) {
        this.tracker = tracker;
        this.packageName = packageName;
        this.isInstall = isInstall;
    }

    @Override public void run() {
        Analytics analytics = tracker.getAnalytics();
        if (analytics != null) {
            String versionName = PackageUtils.getVersionName(tracker.context, packageName);
            int versionCode = PackageUtils.getVersionCode(tracker.context, packageName);
            analytics.track(isInstall ? "AppInstall" : "AppUninstall",
                new Properties()
                    .putValue("packageName", packageName)
                    .putValue("versionCode", versionCode)
                    .putValue("versionName", versionName)
            );
        }
    }
}
