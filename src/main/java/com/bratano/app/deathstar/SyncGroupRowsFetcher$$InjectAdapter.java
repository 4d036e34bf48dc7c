/*
 * Lets a Dagger 1 graph inject the DatabaseHelper and MetricsTracker fields of an existing
 * SyncGroupRowsFetcher. attach resolves both bindings through the linker, getDependencies reports
 * them, and injectMembers assigns their values through injectFetcher.
 */
package com.bratano.app.deathstar;

import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.sync.MetricsTracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binder for the members of {@link SyncGroupRowsFetcher}.
 */
public final class SyncGroupRowsFetcher$$InjectAdapter extends Binding
    implements MembersInjector {

  private Binding databaseHelperAdapter;
  private Binding metricsTrackerAdapter;

  @Override
  public void injectMembers(Object object) {
    injectFetcher((SyncGroupRowsFetcher) object);
  }

  /**
   * Constructor.
   */
  public SyncGroupRowsFetcher$$InjectAdapter() {
    // A null provide key means members injection only. The fetcher is built by its own
    // constructor, which asks the graph to fill it.
    super(null,
      "members/com.bratano.app.deathstar.SyncGroupRowsFetcher", false, SyncGroupRowsFetcher.class);
  }

  @Override
  public void attach(Linker linker) {
    databaseHelperAdapter = linker.requestBinding(
        "com.bratano.app.data.DatabaseHelper", SyncGroupRowsFetcher.class,
        getClass().getClassLoader());
    metricsTrackerAdapter = linker.requestBinding(
        "com.bratano.app.sync.MetricsTracker", SyncGroupRowsFetcher.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set injectables, Set dependencies) {
    dependencies.add(databaseHelperAdapter);
    dependencies.add(metricsTrackerAdapter);
  }

  public void injectFetcher(SyncGroupRowsFetcher object) {
    // Each call takes the binding's current value, so attach must have run before this.
    object.mDatabaseHelper = (DatabaseHelper) databaseHelperAdapter.get();
    object.mMetricsTracker = (MetricsTracker) metricsTrackerAdapter.get();
  }


}
