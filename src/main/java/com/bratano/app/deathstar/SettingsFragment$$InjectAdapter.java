/*
 * Connects SettingsFragment to a Dagger 1 object graph. In attach the linker resolves the
 * DeviceManager and MetricsTracker bindings. After that, get builds a new fragment and
 * injectMembers fills an existing one, both through injectFragment. attach must run first, because
 * the two binding fields stay null until it does.
 */
package com.bratano.app.deathstar;

import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.sync.MetricsTracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for the members of {@link SettingsFragment}, and a factory for its constructor.
 */
public final class SettingsFragment$$InjectAdapter extends Binding
    implements MembersInjector, Provider {

  private Binding deviceManagerAdapter;
  private Binding metricsTrackerAdapter;

  @Override
  public void injectMembers(Object object) {
    injectFragment((SettingsFragment) object);
  }

  @Override
  public Object get() {
    return createFragment();
  }

  /**
   * Constructor.
   */
  public SettingsFragment$$InjectAdapter() {
    // The first key lets the graph construct SettingsFragment, and the "members/" key lets it
    // inject an existing instance. false marks the binding as not a singleton, so each get returns
    // a new fragment.
    super("com.bratano.app.deathstar.SettingsFragment",
      "members/com.bratano.app.deathstar.SettingsFragment", false, SettingsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    deviceManagerAdapter = linker.requestBinding(
        "com.bratano.app.localsync.DeviceManager", SettingsFragment.class,
        getClass().getClassLoader());
    metricsTrackerAdapter = linker.requestBinding(
        "com.bratano.app.sync.MetricsTracker", SettingsFragment.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set injectables, Set dependencies) {
    // Reporting both bindings lets the graph link and check them before this binding is used.
    dependencies.add(deviceManagerAdapter);
    dependencies.add(metricsTrackerAdapter);
  }

  public SettingsFragment createFragment() {
    SettingsFragment result = new SettingsFragment();
    injectFragment(result);
    return result;
  }

  public void injectFragment(SettingsFragment object) {
    object.mDeviceManager = (DeviceManager) deviceManagerAdapter.get();
    object.mMetricsTracker = (MetricsTracker) metricsTrackerAdapter.get();
  }


}
