/*
 * Lets a Dagger 1 graph fill the DatabaseHelper and DeviceManager fields of an existing
 * SyncFeedAdapter. attach looks up both bindings through the linker, and injectMembers then copies
 * each binding's value into the adapter through injectAdapter.
 */
package com.bratano.app.deathstar;

import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.localsync.DeviceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binder for the members of {@link SyncFeedAdapter}.
 */
public final class SyncFeedAdapter$$InjectAdapter extends Binding
    implements MembersInjector {

  private Binding databaseHelperAdapter;
  private Binding deviceManagerAdapter;

  @Override
  public void injectMembers(Object object) {
    injectAdapter((SyncFeedAdapter) object);
  }

  /**
   * Constructor.
   */
  public SyncFeedAdapter$$InjectAdapter() {
    // A null provide key registers members injection only. The graph can inject an adapter built
    // elsewhere but never constructs one itself.
    super(null,
      "members/com.bratano.app.deathstar.SyncFeedAdapter", false, SyncFeedAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    databaseHelperAdapter = linker.requestBinding(
        "com.bratano.app.data.DatabaseHelper", SyncFeedAdapter.class,
        getClass().getClassLoader());
    deviceManagerAdapter = linker.requestBinding(
        "com.bratano.app.localsync.DeviceManager", SyncFeedAdapter.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set injectables, Set dependencies) {
    dependencies.add(databaseHelperAdapter);
    dependencies.add(deviceManagerAdapter);
  }

  public void injectAdapter(SyncFeedAdapter object) {
    // Each field takes the binding's value at call time, so attach must have run before this.
    object.mDatabaseHelper = (DatabaseHelper) databaseHelperAdapter.get();
    object.mDeviceManager = (DeviceManager) deviceManagerAdapter.get();
  }


}
