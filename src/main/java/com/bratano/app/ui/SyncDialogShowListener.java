/*
 * Runs when the conflict dialog appears. It records the shown metric, then disables the Sync Now
 * button, which ConflictItemClickListener enables again on the first item click.
 */
package com.bratano.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class SyncDialogShowListener implements DialogInterface.OnShowListener {
  final ConflictActivity activity;
  final String packageName;

  SyncDialogShowListener(ConflictActivity conflictActivity, String str) {
    activity = conflictActivity;
    packageName = str;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    // The metric is recorded before the null check, so it is counted even if the dialog was
    // already dismissed.
    activity.mMetricsTracker.trackConflictDialogShown(packageName);
    if (activity.conflictDialog == null) {
      return;
    }
    Button syncButton = activity.conflictDialog.getButton(AlertDialog.BUTTON_POSITIVE);
    // Disable the sync button until an item is selected.
    syncButton.setEnabled(false);
  }
}
