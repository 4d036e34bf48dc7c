/*
 * Applies a per-app sync on/off change posted to the service handler: the package is acknowledged
 * and its flag stored before any follow-up work runs.
 */
package com.bratano.app.serversync;

class AppSyncToggleRunnable implements Runnable {
  final CoordinatorBroadcastReceiver receiver;
  final String packageName;
  final boolean onOff;

  AppSyncToggleRunnable(
    CoordinatorBroadcastReceiver receiver,
    String packageName,
    boolean onOff) {
    this.receiver = receiver;
    this.packageName = packageName;
    this.onOff = onOff;
  }

  @Override
  public void run() {
    receiver.service.mDatabaseHelper.getSyncGroupStore().acknowledgeOne(packageName);
    receiver.service.mDatabaseHelper.getSyncGroupStore().setApplicationSyncOnOff(packageName, onOff);

    // Off removes the package's conflict entry; on asks the service to back up missing packages.
    if (!onOff) {
      receiver.service.mNextbitManager.removeConflictPackage(packageName);
    } else {
      receiver.service.backupMissingPackages();
    }
  }
}
