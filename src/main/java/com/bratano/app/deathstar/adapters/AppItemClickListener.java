/*
 * Handles a tap on an app row by logging a metric event and then choosing one action from the
 * row's state. A non-syncable row gets an enable or download dialog, a row needing upgrade
 * launches the intent from IntentFactory, a sync conflict opens ConflictActivity, and any other
 * row opens the sync dialog. The checks run in that order, so a non-syncable row never reaches the
 * upgrade or conflict checks.
 */
package com.bratano.app.deathstar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bratano.app.agreements.IntentFactory;
import com.bratano.app.agreements.PackageUtils;
import com.bratano.app.data.SyncGroupRow;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.data.SyncResult;
import com.bratano.app.ui.ConflictActivity;

/**
 * On-click listener that opens applications / opens app resolution if necessary.
 */
class AppItemClickListener implements View.OnClickListener {
  final AppViewHolder holder;
  final SyncGroupRow row;
  final Context context;

  AppItemClickListener(AppViewHolder holder, SyncGroupRow row, Context context) {
    this.holder = holder;
    this.row = row;
    this.context = context;
  }

  @Override
  public void onClick(View v) {
    // Logged for every tap, whichever branch follows.
    holder.adapter.mMetricsTracker.trackEvent("AppListClick", row.packageName, row.onOffState.ordinal());
    if (!row.isSyncable()) {
      if (PackageUtils.isApplicationDisabled(context, row.packageName)) {
        holder.adapter.showEnableDialog(row);
      } else {
        holder.adapter.showDownloadDialog(row);
      }
      return;
    }

    if (row.registrationState == SyncGroupState.NEEDS_UPGRADE) {
      Intent intent = IntentFactory.createIntent(
          holder.adapter.activity, row.packageName, row.installerPackageName);
      holder.adapter.activity.startActivity(intent);
      return;
    }

    if (row.syncResult == SyncResult.SYNC_CONFLICT) {
      Intent intent = new Intent(holder.adapter.activity, ConflictActivity.class);
      Intent launchApp = holder.adapter.activity.getPackageManager().getLaunchIntentForPackage(
          row.packageName);
      // A package with no launch intent gets no conflict screen, so the tap only logs the event.
      if (launchApp != null) {
        intent.putExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST, launchApp.getComponent());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        holder.adapter.activity.startActivity(intent);
      }
    } else {
      // Every other syncable row opens its sync on/off dialog.
      holder.adapter.showSyncDialog(row);
    }
  }
}
