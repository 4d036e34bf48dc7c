package com.bratano.app.deathstar.adapters;

import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.SignInHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the members of {@link AppListAdapter}.
 */
public final class AppListAdapter$$InjectAdapter extends Binding<AppListAdapter> implements MembersInjector<AppListAdapter> {
  /**
   * Null until attach runs, so injectMembers must not be called before attach.
   */
  private Binding metricsTrackerBinding;
  private Binding networkMonitorBinding;
  private Binding signInHandlerBinding;

  public AppListAdapter$$InjectAdapter() {
    // Members-only binding: there is no provider key, the key is "members/" plus the class name,
    // and it is not a singleton.
    super(null, "members/com.bratano.app.deathstar.adapters.AppListAdapter", false, AppListAdapter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // Keys are fully qualified class names and must match the types of the injected fields.
    metricsTrackerBinding = linker.requestBinding("com.bratano.app.sync.MetricsTracker", AppListAdapter.class, getClass().getClassLoader());
    networkMonitorBinding = linker.requestBinding("com.bratano.app.sync.NetworkMonitor", AppListAdapter.class, getClass().getClassLoader());
    signInHandlerBinding = linker.requestBinding("com.bratano.app.sync.SignInHandler", AppListAdapter.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather dependencies according to the needs of
   * the type. This adds all injected fields.
   */
  @Override public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> dependencies) {
    dependencies.add(metricsTrackerBinding);
    dependencies.add(networkMonitorBinding);
    dependencies.add(signInHandlerBinding);
  }

  /**
   * Sets all injectable fields of the given instance in place.
   */
  @Override public void injectMembers(AppListAdapter t) {
    // Each field receives its binding's instance. The field names must match AppListAdapter's
    // package-private fields.
    t.mMetricsTracker = (MetricsTracker) metricsTrackerBinding.get();
    t.mNetworkMonitor = (NetworkMonitor) networkMonitorBinding.get();
    t.mSignInHandler = (SignInHandler) signInHandlerBinding.get();
  }
}
