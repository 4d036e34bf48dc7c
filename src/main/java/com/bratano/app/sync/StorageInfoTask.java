/*
 * Reports the external storage size to Segment as a DeviceInfo event, skipping it when the
 * tracker's client is null.
 */
package com.bratano.app.sync;

import android.os.Environment;
import android.os.StatFs;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

class StorageInfoTask implements Runnable {
    final MetricsTracker tracker;

    StorageInfoTask(MetricsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        Analytics analytics = tracker.getAnalytics();
        if (analytics != null) {
            StatFs externalStats = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Block size times block count is the file system's total size in bytes; for example,
            // 4096 × 1,000,000 gives 4,096,000,000.
            long storageAvailable = externalStats.getBlockSizeLong()
                    * externalStats.getBlockCountLong();
            analytics.track("DeviceInfo",
                    new Properties()
                    .putValue("storageAvailable", storageAvailable)
            );
        }
    }
}
