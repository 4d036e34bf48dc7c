/*
 * On screen-on, asks the coordinator to sync, but only when more than one device is known.
 */
package com.bratano.app.serversync;

class ScreenOnRunnable implements Runnable {
  final ScreenStateReceiver receiver;

  ScreenOnRunnable(ScreenStateReceiver receiver) {
    this.receiver = receiver;
  }

  public void run() {
    if(this.receiver.service.mDeviceManager.getDevices().length > 1) {
      this.receiver.service.requestSync();
    }

  }
}
