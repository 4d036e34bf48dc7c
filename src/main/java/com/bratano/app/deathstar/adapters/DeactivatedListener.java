/*
 * Keeps an AppSection's visibility in step with its items and reports the section as a one-slot
 * item. The first insert shows it with an add, and the last removal or a reset hides it with a
 * remove. Other inserts and removals report a replace at offset 0, and row changes are ignored.
 */
package com.bratano.app.deathstar.adapters;

import com.bratano.app.data.SyncGroupRow;

class DeactivatedListener implements ListChangeListener {
  final AppSection row;

  DeactivatedListener(AppSection row) {
    this.row = row;
  }

  @Override public void onItemRemoved(SyncGroupRow row, int insertionPoint) {
    if (this.row.items.isEmpty()) {
      this.row.setVisible(false);
      this.row.adapter.removeItem(this.row, 0);
    } else {
      this.row.adapter.replaceItem(this.row, 0);
    }
  }

  @Override public void onItemInserted(SyncGroupRow row, int insertionPoint) {
    if (this.row.items.size() == 1) {
      this.row.setVisible(true);
      this.row.adapter.addItem(this.row, 0);
    } else {
      this.row.adapter.replaceItem(this.row, 0);
    }
  }

  @Override public void onItemChanged(SyncGroupRow oldRow, SyncGroupRow row, int insertionPoint) {
  }

  @Override public void onReset() {
    this.row.setVisible(false);
    this.row.adapter.removeItem(this.row, 0);
  }
}
