/*
 * Handles the server's sync-complete notice on the service handler. If a delete is requested and
 * no work is pending, it only stops all syncs. Otherwise it restores conflicted packages, cancels
 * each listed sync in the progress store and shows the cloudified notification.
 */
package com.bratano.app.serversync;

import android.util.Log;

import java.util.List;

class ServerSyncCompleteRunnable implements Runnable {
  private static final String TAG = "Nextbit.CoordinatorService";

  final CoordinatorBroadcastReceiver receiver;
  final List syncIds;

  ServerSyncCompleteRunnable(
    CoordinatorBroadcastReceiver receiver,
    List syncIds) {
    this.receiver = receiver;
    this.syncIds = syncIds;
  }

  @Override
  public void run() {
    Log.i(TAG, "handling server sync complete for syncIds " + syncIds);

    if (receiver.service.mDataDeleter.isDeleteRequested()) {
      if (!receiver.service.mSyncManager.hasPendingWork()) {
        receiver.service.stopAllSyncs();
        return;
      }
    }

    // Only the first sync id is used for the restore; the receiver drops null or empty lists
    // before posting.
    receiver.service.restoreConflictedPackages((String) syncIds.get(0));
    for(Object o : syncIds) {
      String syncId = (String)o;
      receiver.service.mProgressStore.cancelSync(syncId);
    }
    receiver.service.mNotificationIconManager.showCloudifiedNotification();
  }
}
