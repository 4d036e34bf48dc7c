/*
 * Runnable that AppCastPullManager.storePullRecord posts to its handler thread. It saves a pull
 * record for a package under the fixed key "a" in the pull-package namespace, then requests a
 * sync.
 */
package com.bratano.app.localsync;

import com.bratano.AppCastPullRecord;
import com.bratano.KvNamespace;
import com.bratano.app.service.ServiceBroadcasts;

class AppCastPullWriteTask implements Runnable {

    final AppCastPullManager owner;
    final String packageName;
    /**
     * Holds the nextbitId that storePullRecord passes in.
     */
    final String label;

    AppCastPullWriteTask(AppCastPullManager owner, String packageName, String label) {
        this.owner = owner;
        this.packageName = packageName;
        this.label = label;
    }

    @Override
    public void run() {
        AppCastPullRecord record = (AppCastPullRecord.newBuilder()).setPackageName(this.packageName)
        .setNextbitId(this.label).setTime(System.currentTimeMillis()).build();
        // The key "a" must match the only key extractPackageName accepts.
        owner.mDatabaseHelper.getKvStore().saveRecord(KvNamespace.KVNAMESPACE_APP_CAST_PULL_PACKAGE_VALUE, "a".getBytes(), record.toByteArray());
        ServiceBroadcasts.sendSyncRequest(owner.context, null, null);
    }

}
