/*
 * Runnable that UserPrefSyncManager posts when a handled preference changes. It saves the key and
 * value as the bytes of their strings in the user-prefs namespace, then requests a sync.
 */
package com.bratano.app.localsync;

import com.bratano.KvNamespace;
import com.bratano.app.service.ServiceBroadcasts;

class PrefWriteTask implements Runnable {

    final UserPrefSyncManager manager;
    final String key;
    final String value;

    PrefWriteTask(UserPrefSyncManager manager, String key, String value) {
        this.manager = manager;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        manager.mDatabaseHelper.getKvStore().saveRecord(KvNamespace.KVNAMESPACE_USER_PREFS_VALUE, this.key.getBytes(), this.value.getBytes());
        ServiceBroadcasts.sendSyncRequest(manager.context, null, null);
    }

}
