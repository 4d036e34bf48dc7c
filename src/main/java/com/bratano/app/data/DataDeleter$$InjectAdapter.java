/*
 * Supplies Dagger's members injection for DataDeleter. It looks up one binding for each injected
 * dependency by its class-name key and reports them to the graph as dependencies. On injection it
 * copies each bound instance into the matching field. attach must run before injectFields, since
 * every binding field stays null until the linker fills it. The adapter writes the fields
 * directly, so they must stay non-private in DataDeleter, and the key strings must match the
 * dependency types' full names.
 */
package com.bratano.app.data;

import com.bratano.app.apis.NextbitManager;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.serversync.FirstSyncPref;
import com.bratano.app.serversync.SyncManager;
import com.bratano.app.sync.SignInHandler;

import java.util.Set;

public final class DataDeleter$$InjectAdapter extends dagger.internal.Binding implements dagger.MembersInjector {
  private dagger.internal.Binding databaseHelperBinding;
  private dagger.internal.Binding deviceManagerBinding;
  private dagger.internal.Binding firstSyncPrefBinding;
  private dagger.internal.Binding nextbitManagerBinding;
  private dagger.internal.Binding progressStoreBinding;
  private dagger.internal.Binding signInHandlerBinding;
  private dagger.internal.Binding syncManagerBinding;
  private dagger.internal.Binding userDetailsStoreBinding;

  @Override
  public void injectMembers(Object object) {
    injectFields((DataDeleter) object);
  }

  /**
   * The null provide key and the "members/" key register this as a members-only binding, one that
   * cannot construct a DataDeleter; false marks it as not a singleton.
   */
  public DataDeleter$$InjectAdapter() {
    super(null, "members/com.bratano.app.data.DataDeleter", false, DataDeleter.class);
  }

  @Override
  public void attach(dagger.internal.Linker linker) {
    // Each request names DataDeleter as the requirer, so a missing binding is reported against it.
    databaseHelperBinding = linker.requestBinding("com.bratano.app.data.DatabaseHelper", DataDeleter.class, getClass().getClassLoader());
    deviceManagerBinding = linker.requestBinding("com.bratano.app.localsync.DeviceManager", DataDeleter.class, getClass().getClassLoader());
    firstSyncPrefBinding = linker.requestBinding("com.bratano.app.serversync.FirstSyncPref", DataDeleter.class, getClass().getClassLoader());
    nextbitManagerBinding = linker.requestBinding("com.bratano.app.apis.NextbitManager", DataDeleter.class, getClass().getClassLoader());
    progressStoreBinding = linker.requestBinding("com.bratano.app.data.ProgressStore", DataDeleter.class, getClass().getClassLoader());
    signInHandlerBinding = linker.requestBinding("com.bratano.app.sync.SignInHandler", DataDeleter.class, getClass().getClassLoader());
    syncManagerBinding = linker.requestBinding("com.bratano.app.serversync.SyncManager", DataDeleter.class, getClass().getClassLoader());
    userDetailsStoreBinding = linker.requestBinding("com.bratano.app.data.UserDetailsStore", DataDeleter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set keys, Set dependencies) {
    // All eight bindings go into the second set, and the first set is left unchanged.
    dependencies.add(databaseHelperBinding);
    dependencies.add(deviceManagerBinding);
    dependencies.add(firstSyncPrefBinding);
    dependencies.add(nextbitManagerBinding);
    dependencies.add(progressStoreBinding);
    dependencies.add(signInHandlerBinding);
    dependencies.add(syncManagerBinding);
    dependencies.add(userDetailsStoreBinding);
  }

  public void injectFields(DataDeleter object) {
    // Each get() returns the instance bound to that key; the cast fails at runtime if a key is
    // bound to a different type.
    object.mDatabaseHelper = (DatabaseHelper) databaseHelperBinding.get();
    object.mDeviceManager = (DeviceManager) deviceManagerBinding.get();
    object.mFirstSyncPref = (FirstSyncPref) firstSyncPrefBinding.get();
    object.mNextbitManager = (NextbitManager) nextbitManagerBinding.get();
    object.mProgressStore = (ProgressStore) progressStoreBinding.get();
    object.mSignInHandler = (SignInHandler) signInHandlerBinding.get();
    object.mSyncManager = (SyncManager) syncManagerBinding.get();
    object.mUserDetailsStore = (UserDetailsStore) userDetailsStoreBinding.get();
  }
}
