package com.bratano.app.serversync;

/**
 * Posted only while logging out, when a non-sync network comes up. It requests a sync.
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
