/*
 * Cancelling the sync progress dialog finishes ConflictActivity directly. Unlike
 * ConflictActivity.onCancel, it records no cancel metric.
 */
package com.bratano.app.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
  final ConflictActivity activity;

  DialogCancelListener(ConflictActivity conflictActivity) {
    activity = conflictActivity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    activity.finish();
  }
}
