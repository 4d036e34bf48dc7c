/*
 * Dialog button handler that opens the system application-details settings screen for the row's
 * package.
 */
package com.bratano.app.deathstar.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bratano.app.data.SyncGroupRow;

/**
 * Simple on-click listener to go to Android settings.
 */
class AppDetailsClickListener implements DialogInterface.OnClickListener {
  final AppListAdapter adapter;
  final SyncGroupRow row;

  AppDetailsClickListener(AppListAdapter adapter, SyncGroupRow row) {
    this.adapter = adapter;
    this.row = row;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The package: URI names the app whose details screen the settings action opens, and the
    // screen is started through the adapter's activity.
    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:" + row.packageName));
    adapter.activity.startActivity(intent);
  }
}
