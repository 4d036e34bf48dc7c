/*
 * Answers an external sync request. With no package, it creates and runs a new sync under the
 * given id. With a package, it searches the sync states for a non-cancelled platform backup of
 * that package, then for a finished network backup, and attaches a done callback that broadcasts
 * completion for this syncId. If neither is found, it broadcasts completion at once.
 */
package com.bratano.app.serversync;

import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.sync.BackupOperation;
import com.bratano.app.sync.SyncEventState;

import java.util.Collections;
import java.util.List;

class SyncRequestRunnable implements Runnable {
  final CoordinatorBroadcastReceiver receiver;
  final String packageName;
  final String syncId;

  SyncRequestRunnable(
    CoordinatorBroadcastReceiver receiver,
    String packageName,
    String syncId) {
    this.receiver = receiver;
    this.packageName = packageName;
    this.syncId = syncId;
  }

  @Override
  public void run() {
    // Requests are dropped when no account is selected, so no completion broadcast is sent.
    if (receiver.service.mSignInHandler.getSelectedAccount() == null) {
      return;
    }

    if (packageName == null) {
      SyncEventState syncEvent = receiver.service.createSyncRequest(syncId);
      receiver.service.runSync(syncEvent);
      return;
    }

    // if there is a backup for this package, piggyback on that backup's syncEventState and
    // attach an onComplete callback. otherwise, assume that the backup is done
    BackupNotificationCallable backupNotification =
      new BackupNotificationCallable(this);

    boolean found = false;

    String message;

    List<SyncEventState> backupEvents = receiver.service.mProgressStore.getSyncStates();
    // Reversing the returned order lets the last state in the store's list be checked first.
    Collections.reverse(backupEvents);

    // check for platform backups
    for (SyncEventState syncEvent : backupEvents) {
      for (BackupOperation backup : (List<BackupOperation>) syncEvent.getBackups()) {
        if (backup.getId().equals(packageName)) {
          // A cancelled backup is skipped, and the search continues in the other states.
          if (backup.isCancelled()) {
            continue;
          }
          syncEvent.addDoneCallback(backupNotification);
          message = "found platform backup for " + packageName + ", attaching syncId " + syncId
                    + " to existing syncid " + syncEvent.getId();
          found = true;
          break;
        }
      }
    }

    // then check for network backups
    if (!found) {
      for (SyncEventState syncEvent : backupEvents) {
        // Network backups match by finished package name, and the first matching state gets the
        // callback.
        if (syncEvent.getFinishedBackupPackages().contains(packageName)) {
          syncEvent.addDoneCallback(backupNotification);
          message = "found network backup for " + packageName + ", attaching syncId " + syncId
                    + " to existing syncid " + syncEvent.getId();
          found = true;
          break;
        }
      }
    }

    if (!found) {
      message = "didn't find an existing backup+sync for package " + packageName +
                ", going to assume it is already complete. Firing done for " + syncId;
      // Sent immediately, so the caller still hears back for a package with no known backup.
      ServiceBroadcasts.sendExternalSyncComplete(receiver.service.getBaseContext(), syncId);
    }
  }
}
