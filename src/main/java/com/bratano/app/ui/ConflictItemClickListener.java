/*
 * Enables the Sync Now button as soon as any conflict entry is clicked, undoing the disabled state
 * that SyncDialogShowListener sets.
 */
package com.bratano.app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

class ConflictItemClickListener implements android.widget.AdapterView.OnItemClickListener {
  final ConflictActivity activity;

  ConflictItemClickListener(ConflictActivity conflictActivity) {
    activity = conflictActivity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    // The dialog is null once dismissDialogs has run.
    if (activity.conflictDialog != null) {
      Button syncButton = activity.conflictDialog.getButton(AlertDialog.BUTTON_POSITIVE);
      syncButton.setEnabled(true);
    }
  }
}
