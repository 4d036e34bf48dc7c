/*
 * Dialog confirm handler that applies the row's sync setting only when the shared ToggleState
 * differs from its starting value.
 */
package com.bratano.app.deathstar.adapters;

import android.content.DialogInterface;

import com.bratano.app.data.SyncGroupRow;

class ConfirmToggleClickListener implements DialogInterface.OnClickListener {
  final AppListAdapter adapter;
  final ToggleState toggleState;
  final SyncGroupRow row;

  ConfirmToggleClickListener(AppListAdapter adapter, ToggleState toggleState, SyncGroupRow row) {
    this.adapter = adapter;
    this.toggleState = toggleState;
    this.row = row;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // For example, starting on, switched off and back on, isChanged is false and nothing is sent.
    if (toggleState.isChanged()) {
      // Passes the value last given to setChecked.
      adapter.setSyncEnabled(row.packageName, toggleState.isChecked());
    }
  }
}
