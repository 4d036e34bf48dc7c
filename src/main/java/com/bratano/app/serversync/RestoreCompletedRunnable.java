/*
 * Delivers a finished restore to the service on its handler; unlike the backup counterpart, it
 * neither starts the next pending item nor touches the wake lock.
 */
package com.bratano.app.serversync;

class RestoreCompletedRunnable implements Runnable {
  final CoordinatorBroadcastReceiver receiver;
  final String packageName;
  final int result;
  final int restoreId;

  RestoreCompletedRunnable(
    CoordinatorBroadcastReceiver receiver,
    String packageName,
    int result,
    int restoreId) {
    this.receiver = receiver;
    this.packageName = packageName;
    this.result = result;
    this.restoreId = restoreId;
  }

  @Override
  public void run() {
    receiver.service.onRestoreCompleted(packageName, result, restoreId);
  }
}
