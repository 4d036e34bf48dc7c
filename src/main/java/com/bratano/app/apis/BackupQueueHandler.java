package com.bratano.app.apis;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Uses Handler's no-argument constructor, so it runs on the looper of the thread that created the
 * BackupQueue.
 */
class BackupQueueHandler extends Handler {
    final BackupQueue queue;

    BackupQueueHandler(BackupQueue backupQueue) {
        this.queue = backupQueue;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Reads the head without removing it; it stays there as the running request until
                // message 2 arrives.
                BackupRequest request = (BackupRequest) this.queue.requests.get(0);
                BackupCallback dataCallback = new BackupCallback(this.queue, request.packageName, request.ident);
                if (request.operation == 0) {
                    // True when the package had no process before the backup started.
                    boolean shouldKillAfterBackup = this.queue.isProcessNotRunning(request.packageName);
                    Log.i("Nextbit.BackupHelper", "BackupManagerService: shouldKillAfterBackup " + shouldKillAfterBackup + " for " + request.packageName);
                    // For backups, the token field holds the userIdentifier passed to
                    // enqueueBackup.
                    // A call the service fails or that can't reach it ends with result -1, so the
                    // queue moves on.
                    if (!this.queue.dispatcher.fullBackup(request.descriptor, this.queue.mapDataTypes(request.dataTypes), request.token, request.packageName, shouldKillAfterBackup, true, dataCallback)) {
                        dataCallback.onEndBackupWithResult(-1);
                    }
                    return;
                }
                // Any operation other than 0 is handled as a restore.
                if (!this.queue.dispatcher.fullRestore(request.descriptor, true, dataCallback)) {
                    dataCallback.onEndRestoreWithResult(-1);
                }
                return;
            case 2:
                // The current request finished; start the next one if any.
                synchronized (this.queue.requests) {
                    this.queue.requests.remove(0);
                    if (this.queue.requests.size() > 0) {
                        sendEmptyMessage(1);
                    }
                }
                return;
            default:
                return;
        }
    }
}
