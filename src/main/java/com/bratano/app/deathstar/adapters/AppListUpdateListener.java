/*
 * Receives the fetched entry list for an AppListUpdater: it first clears the updater's fetcher
 * field, then initializes the updater's model with those entries.
 */
package com.bratano.app.deathstar.adapters;

import com.bratano.app.deathstar.EntriesCallback;

import java.util.List;

/**
 * Listener for any application list updates.
 */
class AppListUpdateListener implements EntriesCallback {
  final AppListUpdater updater;

  AppListUpdateListener(AppListUpdater updater) {
    this.updater = updater;
  }

  @Override
  public void onEntries(List entries)
  {
    updater.fetcher = null;

    updater.model.initialize(entries);
  }
}
