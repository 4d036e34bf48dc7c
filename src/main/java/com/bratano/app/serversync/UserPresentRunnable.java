/*
 * Forwards the user-present (unlock) event to the coordinator's onForeground on its handler
 * thread.
 */
package com.bratano.app.serversync;

class UserPresentRunnable implements Runnable {
  final ScreenStateReceiver receiver;

  UserPresentRunnable(ScreenStateReceiver receiver) {
    this.receiver = receiver;
  }

  public void run() {
    this.receiver.service.onForeground();
  }
}
