/*
 * Re-adds every sync group that the metadata store reports as in conflict to the conflict package
 * list, using each pair's first element as the package name.
 */
package com.bratano.app.serversync;

import android.util.Pair;

import java.util.List;

class PackageQueueRunnable implements Runnable {
  final CoordinatorService service;

  PackageQueueRunnable(CoordinatorService service) {
    this.service = service;
  }

  @Override
  public void run() {
    for (Pair p : service.metadataStore.getConflictSyncGroups()) {
      String packageName = (String) p.first;
      service.mNextbitManager.addConflictPackage(packageName);
    }
  }
}
