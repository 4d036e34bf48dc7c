package com.bratano.app.deathstar.adapters;

import android.content.Context;

import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.SyncGroupListener;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.deathstar.SyncGroupRowsFetcher;

import javax.inject.Inject;

/**
 * Queries to load information into an app list model.
 */
public class AppListUpdater {
  final AppListModel model;
  private final Context context;
  private final SyncGroupListener dataObserver;
  SyncGroupRowsFetcher fetcher;
  /**
   * Guards register and unregister so the observer is never added or removed twice.
   */
  private boolean registered;

  @Inject
  DatabaseHelper mDatabaseHelper;

  public AppListUpdater(Context context, AppListModel model) {
    ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);

    this.context = context;
    this.model = model;
    this.dataObserver = new AppListUpdaterObserver(this);
  }

  /**
   * Only one fetcher is held at a time; any earlier one is cancelled before the new one starts.
   */
  private void startFetch() {
    cancelFetch();
    this.fetcher = new SyncGroupRowsFetcher(this.context, new AppListUpdateListener(this));
    this.fetcher.execute();
  }

  /**
   * Returns true only if a fetcher was held, so the caller knows a load was cut short.
   */
  private boolean cancelFetch() {
    if (this.fetcher != null) {
      this.fetcher.cancel(false);
      this.fetcher = null;
      return true;
    }

    return false;
  }

  /**
   * The observer is attached before the first fetch so that changes made while the fetch runs are
   * not missed.
   */
  public void register() {
    if (!this.registered) {
      this.registered = true;

      // Start watching the database
      mDatabaseHelper.getSyncGroupStore().addListener(this.dataObserver);

      // Load the initial snapshot of state
      startFetch();
    }
  }

  public void unregister() {
    if (this.registered) {
      this.registered = false;

      // Reset the model to the state where the contents have not been loaded.
      this.model.setLoaded(false);

      // Stop watching the database and cancel any in-progress fetch request
      mDatabaseHelper.getSyncGroupStore().removeListener(this.dataObserver);
      // The model is refreshed only when a fetch was actually cancelled.
      if (cancelFetch()) {
        this.model.refresh();
      }
    }
  }

}
