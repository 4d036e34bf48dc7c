package com.bratano.app.serversync;

/**
 * Clears the sync state of the {@link CoordinatorService}.
 */
class ServiceStartTask implements Runnable {
  /**
   * Holds the service only to call clearSyncState on it when run.
   */
  final CoordinatorService service;

  ServiceStartTask(CoordinatorService service) {
    this.service = service;
  }

  @Override
  public void run() {
    this.service.clearSyncState();
  }
}
