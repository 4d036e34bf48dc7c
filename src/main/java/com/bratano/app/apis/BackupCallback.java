/*
 * Receives progress callbacks for one queued backup or restore on behalf of BackupQueue, keeping
 * the request's package name and the caller's ident. The progress methods only format status text.
 * The two result methods do the real work: they post message 2 so the queue drops the finished
 * head request and starts the next, then broadcast the package name, result code and ident.
 */
package com.bratano.app.apis;

import com.bratano.app.service.ServiceBroadcasts;

class BackupCallback extends android.app.backup.IFullBackupRestoreObserver.Stub {
    final BackupQueue outer;
    /**
     * Package of the request this callback was built for; it is what the completion broadcast
     * reports, not the name passed to onBackupPackage.
     */
    String packageName;
    /**
     * Caller-supplied ident, echoed in the completion broadcast so the receiver can match it to
     * its createBackup or restoreBackup call.
     */
    int ident;

    BackupCallback(BackupQueue backupQueue, String packageName, int ident) {
        this.outer = backupQueue;
        this.packageName = packageName;
        this.ident = ident;
    }

    @Override
    public void onStartBackup() {
        String.format("Backup Started for : %s", new Object[]{this.packageName});
    }

    @Override
    public void onBackupPackage(String name) {
        String.format("onBackupPackage for Name : %s", new Object[]{name});
    }

    @Override
    public void onEndBackup() {
        String.format("onEndBackup for : %s", new Object[]{this.packageName});
    }

    // Not in the framework's IFullBackupRestoreObserver: the ROM's backup service calls it, and
    // the queue's handler when the call fails.
    public void onEndBackupWithResult(int result) {
        String.format("onEndBackupWithResult: %s result: %d", new Object[]{this.packageName, Integer.valueOf(result)});
        // Posting message 2 once per request is what advances the queue; a second call would
        // remove the next request before it has run.
        this.outer.handler.sendEmptyMessage(2);
        String.format("Got backup data callback: %s Result:%s Ident:%d", new Object[]{this.packageName, Integer.valueOf(result), Integer.valueOf(this.ident)});
        ServiceBroadcasts.sendBackupCompleted(this.outer.context.getApplicationContext(), this.packageName, result, this.ident);
    }

    @Override
    public void onStartRestore() {
        String.format("onStartRestore : %s", new Object[]{this.packageName});
    }

    @Override
    public void onRestorePackage(String name) {
        String.format("onRestorePackage for Name : %s", new Object[]{name});
    }

    @Override
    public void onEndRestore() {
        String.format("onEndRestore : %s", new Object[]{this.packageName});
    }

    // Not in the framework's IFullBackupRestoreObserver: the ROM's backup service calls it, and
    // the queue's handler when the call fails.
    public void onEndRestoreWithResult(int result) {
        String.format("onEndRestoreWithResult: %s result: %d", new Object[]{this.packageName, Integer.valueOf(result)});
        // Same order as the backup path: advance the queue first, then broadcast using the
        // application context.
        this.outer.handler.sendEmptyMessage(2);
        String.format("restoreDataCallback for : %s result:%s ident:%d", new Object[]{this.packageName, Integer.valueOf(result), Integer.valueOf(this.ident)});
        ServiceBroadcasts.sendRestoreCompleted(this.outer.context.getApplicationContext(), this.packageName, result, this.ident);
    }

    @Override
    public void onTimeout() {
        String.format("onTimeout : %s", new Object[]{this.packageName});
    }
}
