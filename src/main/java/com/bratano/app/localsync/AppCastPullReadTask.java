/*
 * Runnable that AppCastPullManager.onSyncTypesChanged posts to its handler thread. It loads every
 * record in the pull-package namespace and passes the extracted package name, which may be null,
 * to sendCastIntent.
 */
package com.bratano.app.localsync;

import com.bratano.KvNamespace;

import java.util.List;

/**
 * Reads currently set AppCastPull package locally
 * and set intent.
 */
class AppCastPullReadTask implements Runnable {

    final AppCastPullManager manager;

    AppCastPullReadTask(AppCastPullManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        List kvRecords = manager.mDatabaseHelper.getKvStore().loadRecords(KvNamespace.KVNAMESPACE_APP_CAST_PULL_PACKAGE_VALUE);
        manager.sendCastIntent(manager.extractPackageName(kvRecords));
    }

}
