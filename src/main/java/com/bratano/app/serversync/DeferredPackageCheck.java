package com.bratano.app.serversync;

import com.bratano.app.data.OnOffState;
import com.bratano.app.data.SyncGroupStore;

/**
 * Backs up the missing packages if the package is on, otherwise disables its sync.
 */
class DeferredPackageCheck implements Runnable {
  final CoordinatorService service;
  final String packageName;

  DeferredPackageCheck(CoordinatorService service, String packageName) {
    this.service = service;
    this.packageName = packageName;
  }

  @Override
  public void run() {
    // findRow must return a row for the package, or the state read throws. Any state other than ON
    // disables the package's sync.
    SyncGroupStore group = this.service.mDatabaseHelper.getSyncGroupStore();

    // Back up the missing packages if the package is on.
    if (group.findRow(this.packageName).onOffState == OnOffState.ON) {
      this.service.backupMissingPackages();
    } else {
      this.service.mNextbitManager.removeConflictPackage(packageName);
    }
  }
}
