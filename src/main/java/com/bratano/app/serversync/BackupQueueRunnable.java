/*
 * Adds syncable, REGISTERED packages to the pending-backup queue with the given mode, deletes
 * their conflicting change lists, then tries to start the queue head. The head may be an older
 * entry. It is skipped if already uploading, or if it is a single-device non-initial backup that
 * is too large or the screen is on; it is removed if no longer eligible. A head that passes is
 * backed up, and non-initial ones also get a pull record.
 */
package com.bratano.app.serversync;

import android.util.Log;
import android.util.Pair;

import com.bratano.app.data.ChangeListDao;
import com.bratano.app.data.PendingBackupDao;
import com.bratano.app.data.SyncException;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.data.SyncGroupStore;
import com.bratano.app.data.SyncMode;

import java.util.ArrayList;
import java.util.Collections;

class BackupQueueRunnable implements Runnable {
  private static final String TAG = "Nextbit.CoordinatorService";
  /**
   * Byte limit on pending upload size plus the package's last backup size on the server, applied
   * only in the single-device check.
   */
  private static final long BACKUP_SIZE_MAX = 20971520L;

  final CoordinatorService service;
  final String[] packages;
  final SyncMode reason;
  final int userId;

  BackupQueueRunnable(CoordinatorService service,
                      String[] packages,
                      SyncMode reason,
                      int userId) {
    this.service = service;
    this.packages = packages;
    this.reason = reason;
    this.userId = userId;
  }

  @Override
  public void run() {
    if (service.mDataDeleter.isDeleteRequested()) {
      return;
    }

    final boolean singleDevice =
      service.mDeviceManager.getDevices().length == 1;

    ArrayList<String> toPend = new ArrayList<>();
    SyncGroupStore syncGroupStore = service.mDatabaseHelper.getSyncGroupStore();
    for (String p : packages) {
      SyncGroupState packageState = syncGroupStore.getSyncGroupState(p);
      if (service.mPackageCharacEval.isSyncable(p) && packageState == SyncGroupState.REGISTERED) {
        toPend.add(p);
      }
    }
    // An empty filter result stops before touching the queue, so the head is not processed either.
    if (toPend.size() == 0) {
      return;
    }
    ChangeListDao changeListDao = service.mDatabaseHelper.getChangeListDao();
    PendingBackupDao pendingBackupDao = service.mDatabaseHelper.getPendingBackupDao();

    try {
      pendingBackupDao.insertPendingBackups(toPend, reason);
      String[] syncGroupNames = toPend.toArray(new String[toPend.size()]);
      changeListDao.deleteConflictingChangeListsOfGroups(syncGroupNames);
    } catch (SyncException e) {
      Log.e(TAG, " Unable to add to pending package list: ", e);
    }

    Pair<String, SyncMode> headPackage = pendingBackupDao.getFirstPendingBackup();
    if (headPackage == null) {
      Log.e(TAG, "Could not get the first package to backup from the queue.");
      return;
    }

    String packageName = headPackage.first;
    SyncMode syncReason = headPackage.second;

    if (service.mProgressStore.isUploadActive(packageName)) {
      return;
    }

    // With a single device, non-initial backups are limited by size and wait for the screen to be off
    if (singleDevice && headPackage.second != SyncMode.INITIAL) {
      long backupSizeOnDiskBytes = changeListDao.getPendingUploadSizeBytes();
      long packageSizeOnServerBytes = service.metadataStore.getLastBackupFileSizeBytes(packageName);
      // Example: 15,000,000 pending bytes plus 6,000,000 on the server gives 21,000,000, above
      // 20,971,520, so the run returns and the package stays queued.
      if (backupSizeOnDiskBytes + packageSizeOnServerBytes > BACKUP_SIZE_MAX) {

        // Only a server copy that alone exceeds the limit removes the entry; otherwise it stays
        // queued for a later run.
        if (packageSizeOnServerBytes > BACKUP_SIZE_MAX) {
          Log.i(TAG, "Not backing package: " + packageName
            + " because backup size is greater than: " + BACKUP_SIZE_MAX);
          pendingBackupDao.deletePendingBackup(packageName);
        }
        return;
      }
      if (service.powerManager.isScreenOn()) {
        return;
      }
    }

    // The head may come from an earlier run, so eligibility is checked again; an ineligible head
    // is dropped from the queue.
    SyncGroupState state = syncGroupStore.getSyncGroupState(packageName);
    if (!service.mPackageCharacEval.isSyncable(packageName) ||
        state != SyncGroupState.REGISTERED) {
      pendingBackupDao.deletePendingBackup(packageName);
      return;
    }

    changeListDao.deleteConflictingChangeListsOfGroup(packageName);

    service.backupPackages(Collections.singletonList(packageName), userId, syncReason);

    if (syncReason != SyncMode.INITIAL) {
      service.mAppCastPullManager.storePullRecord(service.mUserDetailsStore.getClientId(),
                                              packageName);
    }
  }
}
