/*
 * Runnable that makes the notification icon manager refresh its progress display; it holds no
 * state beyond the service.
 */
package com.bratano.app.serversync;

class NotificationIconRefreshRunnable implements Runnable {
  final CoordinatorService service;

  NotificationIconRefreshRunnable(CoordinatorService service) {
    this.service = service;
  }

  @Override
  public void run() {
    service.mNotificationIconManager.refreshProgress();
  }
}
