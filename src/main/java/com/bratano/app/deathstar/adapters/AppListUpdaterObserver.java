/*
 * Routes sync-group events to the updater's model: a row state change becomes a model update
 * carrying the row, the reason and a true flag, and a store change disposes the model.
 */
package com.bratano.app.deathstar.adapters;

import com.bratano.app.data.SyncGroupListenerAdapter;
import com.bratano.app.data.SyncGroupRow;

/**
 * Convenience class for handling AppListUpdates.
 */
class AppListUpdaterObserver extends SyncGroupListenerAdapter {
  final AppListUpdater updater;

  AppListUpdaterObserver(AppListUpdater updater) {
    this.updater = updater;
  }

  @Override
  public void onSyncGroupStateChanged(SyncGroupRow row, String reason) {
    updater.model.update(row, reason, true);
  }

  @Override
  public void onStoreChanged() {
    updater.model.dispose();
  }
}
