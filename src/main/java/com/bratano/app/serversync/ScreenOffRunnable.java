package com.bratano.app.serversync;

class ScreenOffRunnable implements Runnable {
  final ScreenStateReceiver receiver;

  ScreenOffRunnable(ScreenStateReceiver receiver) {
    this.receiver = receiver;
  }

  /**
   * Runs on the service handler after the screen turns off.
   */
  public void run() {
    this.receiver.service.onUidPending();
  }
}
