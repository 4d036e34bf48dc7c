/*
 * Lets a Dagger 1 graph create new SyncFeedFragment instances and inject existing ones, setting
 * only the MetricsTracker field. attach resolves that one binding. After that, get builds a new
 * fragment and injectMembers fills a given one, both through injectFragment.
 */
package com.bratano.app.deathstar;

import com.bratano.app.sync.MetricsTracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for the members of {@link SyncFeedFragment}, and a factory for its constructor.
 */
public final class SyncFeedFragment$$InjectAdapter extends Binding
    implements MembersInjector, Provider {

  private Binding metricsTrackerAdapter;

  @Override
  public void injectMembers(Object object) {
    injectFragment((SyncFeedFragment) object);
  }

  @Override
  public Object get() {
    return createFragment();
  }

  /**
   * Constructor.
   */
  public SyncFeedFragment$$InjectAdapter() {
    // The provide key, given alongside the members key, lets the graph construct the fragment.
    // false means each get returns a new instance.
    super("com.bratano.app.deathstar.SyncFeedFragment",
      "members/com.bratano.app.deathstar.SyncFeedFragment", false, SyncFeedFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    metricsTrackerAdapter = linker.requestBinding(
        "com.bratano.app.sync.MetricsTracker", SyncFeedFragment.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set injectables, Set dependencies) {
    dependencies.add(metricsTrackerAdapter);
  }

  public SyncFeedFragment createFragment() {
    SyncFeedFragment result = new SyncFeedFragment();
    injectFragment(result);
    return result;
  }

  public void injectFragment(SyncFeedFragment object) {
    object.mMetricsTracker = (MetricsTracker) metricsTrackerAdapter.get();
  }


}
