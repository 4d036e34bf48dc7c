/*
 * Holds only the service; each run goes through its notification icon manager, so the task can be
 * posted again and again.
 */
package com.bratano.app.serversync;

/**
 * Shows the ready-to-cloudify notification.
 */
class NotificationRefreshTask implements Runnable {
  final CoordinatorService service;

  NotificationRefreshTask(CoordinatorService service) {
    this.service = service;
  }

  @Override
  public void run() {
    this.service.mNotificationIconManager.showReadyToCloudifyNotification();
  }
}
