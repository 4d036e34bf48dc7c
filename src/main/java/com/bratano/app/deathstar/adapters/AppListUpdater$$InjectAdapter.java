package com.bratano.app.deathstar.adapters;

import com.bratano.app.data.DatabaseHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the members of {@link AppListUpdater}.
 */
public final class AppListUpdater$$InjectAdapter extends Binding<AppListUpdater> implements MembersInjector<AppListUpdater> {
  /**
   * Null until attach runs.
   */
  private Binding databaseHelperBinding;

  public AppListUpdater$$InjectAdapter() {
    // Members-only binding keyed by the class name, with no provider key; not a singleton.
    super(null, "members/com.bratano.app.deathstar.adapters.AppListUpdater", false, AppListUpdater.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // The key must be the fully qualified name of DatabaseHelper.
    databaseHelperBinding = linker.requestBinding("com.bratano.app.data.DatabaseHelper", AppListUpdater.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather dependencies according to the needs of
   * the type. This adds all injected fields.
   */
  @Override public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> dependencies) {
    dependencies.add(databaseHelperBinding);
  }

  /**
   * Sets all injectable fields of the given instance in place.
   */
  @Override public void injectMembers(AppListUpdater t) {
    // Requires attach to have run first.
    t.mDatabaseHelper = (DatabaseHelper) databaseHelperBinding.get();
  }
}
