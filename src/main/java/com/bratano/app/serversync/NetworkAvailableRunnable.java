/*
 * Posted when a sync network becomes available; it asks the service for a sync on the handler
 * thread.
 */
package com.bratano.app.serversync;

class NetworkAvailableRunnable implements Runnable {
  final CoordinatorBroadcastReceiver receiver;

  NetworkAvailableRunnable(CoordinatorBroadcastReceiver receiver) {
    this.receiver = receiver;
  }

  @Override
  public void run() {
    receiver.service.requestSync();
  }
}
