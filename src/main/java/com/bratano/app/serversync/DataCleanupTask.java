/*
 * Looks up the sync group store through the service's database helper when run, not when built,
 * and acknowledges only the given package.
 */
package com.bratano.app.serversync;

/**
 * Acknowledges a package in the sync group store.
 */
class DataCleanupTask implements Runnable {
  final CoordinatorService service;
  final String packageName;

  DataCleanupTask(CoordinatorService service, String packageName) {
    this.service = service;
    this.packageName = packageName;
  }

  @Override
  public void run() {
    service.mDatabaseHelper.getSyncGroupStore().acknowledgeOne(packageName);
  }
}
