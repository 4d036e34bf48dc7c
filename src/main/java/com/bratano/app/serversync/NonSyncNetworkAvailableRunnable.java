package com.bratano.app.serversync;

/**
 * Posted only when non-sync networks are allowed. It requests a sync.
 */
class NonSyncNetworkAvailableRunnable implements Runnable {
  final CoordinatorBroadcastReceiver receiver;

  NonSyncNetworkAvailableRunnable(CoordinatorBroadcastReceiver receiver) {
    this.receiver = receiver;
  }

  @Override
  public void run() {
    receiver.service.requestSync();
  }
}
