package com.bratano.app.data;

import com.bratano.app.apis.NextbitManager;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.serversync.FirstSyncPref;
import com.bratano.app.serversync.SyncManager;
import com.bratano.app.sync.SignInHandler;

import java.util.Set;

public final class DataDeleter$$InjectAdapter extends dagger.a.d implements dagger.b_2 {
  private dagger.a.d databaseHelperBinding;
  private dagger.a.d deviceManagerBinding;
  private dagger.a.d firstSyncPrefBinding;
  private dagger.a.d nextbitManagerBinding;
  private dagger.a.d progressStoreBinding;
  private dagger.a.d signInHandlerBinding;
  private dagger.a.d syncManagerBinding;
  private dagger.a.d userDetailsStoreBinding;

  @Override
  public void a(Object object) {
    injectFields((DataDeleter) object);
  }

  public DataDeleter$$InjectAdapter() {
    super(null, "members/com.bratano.app.data.DataDeleter", false, DataDeleter.class);
  }

  @Override
  public void a(dagger.a.o linker) {
    // Each key is the fully qualified name of the field's type. Moving or renaming one of those
    // classes means updating its string here.
    databaseHelperBinding = linker.a("com.bratano.app.data.DatabaseHelper", DataDeleter.class, getClass().getClassLoader());
    deviceManagerBinding = linker.a("com.bratano.app.localsync.DeviceManager", DataDeleter.class, getClass().getClassLoader());
    firstSyncPrefBinding = linker.a("com.bratano.app.serversync.FirstSyncPref", DataDeleter.class, getClass().getClassLoader());
    nextbitManagerBinding = linker.a("com.bratano.app.apis.NextbitManager", DataDeleter.class, getClass().getClassLoader());
    progressStoreBinding = linker.a("com.bratano.app.data.ProgressStore", DataDeleter.class, getClass().getClassLoader());
    signInHandlerBinding = linker.a("com.bratano.app.sync.SignInHandler", DataDeleter.class, getClass().getClassLoader());
    syncManagerBinding = linker.a("com.bratano.app.serversync.SyncManager", DataDeleter.class, getClass().getClassLoader());
    userDetailsStoreBinding = linker.a("com.bratano.app.data.UserDetailsStore", DataDeleter.class, getClass().getClassLoader());
  }

  @Override
  public void a(Set keys, Set dependencies) {
    dependencies.add(databaseHelperBinding);
    dependencies.add(deviceManagerBinding);
    dependencies.add(firstSyncPrefBinding);
    dependencies.add(nextbitManagerBinding);
    dependencies.add(progressStoreBinding);
    dependencies.add(signInHandlerBinding);
    dependencies.add(syncManagerBinding);
    dependencies.add(userDetailsStoreBinding);
  }

  /**
   * Assigns the fields directly, so they must not be private in DataDeleter. Each cast must match
   * the declared field type.
   */
  public void injectFields(DataDeleter object) {
    object.mDatabaseHelper = (DatabaseHelper) databaseHelperBinding.b();
    object.mDeviceManager = (DeviceManager) deviceManagerBinding.b();
    object.mFirstSyncPref = (FirstSyncPref) firstSyncPrefBinding.b();
    object.mNextbitManager = (NextbitManager) nextbitManagerBinding.b();
    object.mProgressStore = (ProgressStore) progressStoreBinding.b();
    object.mSignInHandler = (SignInHandler) signInHandlerBinding.b();
    object.mSyncManager = (SyncManager) syncManagerBinding.b();
    object.mUserDetailsStore = (UserDetailsStore) userDetailsStoreBinding.b();
  }
}
