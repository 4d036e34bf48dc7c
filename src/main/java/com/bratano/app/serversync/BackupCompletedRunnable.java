/*
 * Handles a finished backup on the service handler: it reports the result to the service, starts
 * the next pending backup, and releases the service wake lock.
 */
package com.bratano.app.serversync;

class BackupCompletedRunnable implements Runnable {
  final CoordinatorBroadcastReceiver receiver;
  final String packageName;
  final int result;
  final int backupId;

  BackupCompletedRunnable(
    CoordinatorBroadcastReceiver receiver,
    String packageName,
    int result,
    int backupId) {
    this.receiver = receiver;
    this.packageName = packageName;
    this.result = result;
    this.backupId = backupId;
  }

  @Override
  public void run() {
    try {
      receiver.service.onBackupCompleted(packageName, result, backupId);

      receiver.service.processNextPending();
    } finally {
      if (receiver.service.wakeLock.isHeld()) {
        receiver.service.wakeLock.release();
      }
    }
  }
}
