/*
 * Turns sync off for the row's package as soon as the dismiss button is tapped, with no confirming
 * dialog.
 */
package com.bratano.app.deathstar.adapters;

import android.view.View;

import com.bratano.app.data.SyncGroupRow;

class DismissClickListener implements View.OnClickListener {
  final AppViewHolder holder;
  final SyncGroupRow row;

  DismissClickListener(AppViewHolder holder, SyncGroupRow row) {
    this.holder = holder;
    this.row = row;
  }

  @Override
  public void onClick(View v) {
    holder.adapter.setSyncEnabled(row.packageName, false);
  }
}
