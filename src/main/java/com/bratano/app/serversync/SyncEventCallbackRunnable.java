/*
 * Runs on the service handler after a sync event finishes. It clears conflict entries for the
 * event's blocked packages and, while signed in, broadcasts completion and clears progress
 * messages of finished packages.
 */
package com.bratano.app.serversync;

import com.bratano.app.service.ServiceBroadcasts;

import java.util.List;
import java.util.Set;

class SyncEventCallbackRunnable implements Runnable {
  final SyncEventCallable owner;

  SyncEventCallbackRunnable(SyncEventCallable owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    String message = "firing callback for syncEventState " + owner.syncEvent.getId();
    for (String packageName : (List<String>) owner.syncEvent.getBlockedPackages()) {
      owner.service.mNextbitManager.removeConflictPackage(packageName);
    }

    // do not send intent when logged out
    if (owner.service.mSignInHandler.getSelectedAccount() != null) {
      ServiceBroadcasts.sendExternalSyncComplete(owner.service.getBaseContext(), owner.syncEvent.getId());
      for (String packageName : (Set<String>) owner.syncEvent.getFinishedPackages()) {
        owner.service.mDatabaseHelper.getSyncGroupStore().setProgressMessageForPackage(packageName, null);
      }
    }
    // kick off running further syncs
    owner.service.backupMissingPackages();
    // Backup of missing packages is requested before the next pending item is processed, and both
    // run even when signed out.
    owner.service.processNextPending();
  }
}
