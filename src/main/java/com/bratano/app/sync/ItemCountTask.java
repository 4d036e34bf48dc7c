/*
 * Runnable that counts the installed packages through PackageUtils and passes the count to the
 * tracker's trackInstalledCount.
 */
package com.bratano.app.sync;

import com.bratano.app.agreements.PackageUtils;

import java.util.List;

class ItemCountTask implements Runnable {

    final MetricsTracker tracker;

    ItemCountTask(MetricsTracker metricsTracker)
    {
        tracker = metricsTracker;
    }
    
    public void run()
    {
        List packageList = PackageUtils.getInstalledPackages(tracker.context);

        // Only the size is used and the entries are dropped; an empty list reports 0.
        int listSize = packageList.size();
        tracker.trackInstalledCount(listSize);
    }
}
