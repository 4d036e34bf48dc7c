/*
 * Dialog button handler that starts the intent IntentFactory builds from the row's package and
 * installer package, the same intent AppItemClickListener starts for rows needing an upgrade.
 */
package com.bratano.app.deathstar.adapters;

import android.content.DialogInterface;
import android.content.Intent;

import com.bratano.app.agreements.IntentFactory;
import com.bratano.app.data.SyncGroupRow;

/**
 * Dialog listener for application launch events.
 */
class LaunchAppClickListener implements DialogInterface.OnClickListener {
  final AppListAdapter adapter;
  final SyncGroupRow row;

  LaunchAppClickListener(AppListAdapter adapter, SyncGroupRow row) {
    this.adapter = adapter;
    this.row = row;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = IntentFactory.createIntent(adapter.activity, row.packageName, row.installerPackageName);
    adapter.activity.startActivity(intent);
  }
}
