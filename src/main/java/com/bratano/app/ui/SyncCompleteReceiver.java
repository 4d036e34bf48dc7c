/*
 * Listens for the local external-sync-complete broadcast on behalf of ConflictActivity, which
 * registers it in onResume and unregisters it in onPause. Only the broadcast whose sync id matches
 * the one recorded for the blocked launch starts the target app.
 */
package com.bratano.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncCompleteReceiver extends BroadcastReceiver {
  final ConflictActivity activity;

  SyncCompleteReceiver(ConflictActivity conflictActivity) {
    activity = conflictActivity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    switch (intent.getAction()) {
      case "action_external_sync_complete":
        String syncId = intent.getStringExtra("extra_sync_id");
        // When the activity has no pending sync, activity.syncId is null and equals never matches,
        // so the broadcast is ignored.
        if (syncId.equals(activity.syncId)) {
          // We finished downloading and syncing the data, so relaunch the app and close our dialog.
          activity.launchTargetApp();
        }
        break;
      // Any other action is ignored.
      default:
        return;
    }
  }
};
