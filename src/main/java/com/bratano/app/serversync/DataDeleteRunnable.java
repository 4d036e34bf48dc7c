/*
 * Stops all syncs on the service handler after a delete request, but does nothing while the sync
 * manager still reports pending work.
 */
package com.bratano.app.serversync;

class DataDeleteRunnable implements Runnable {
  final CoordinatorBroadcastReceiver receiver;

  DataDeleteRunnable(CoordinatorBroadcastReceiver receiver) {
    this.receiver = receiver;
  }

  @Override
  public void run() {
    if (receiver.service.mSyncManager.hasPendingWork()) {
      return;
    }
    receiver.service.stopAllSyncs();
  }
}
