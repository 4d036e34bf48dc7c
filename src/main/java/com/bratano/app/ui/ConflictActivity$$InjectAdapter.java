package com.bratano.app.ui;

import com.bratano.app.apis.NextbitManager;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.sync.MetricsTracker;

import java.util.Set;

/**
 * Binds and injects the dependencies of the fields in ConflictActivity.
 */
public final class ConflictActivity$$InjectAdapter extends dagger.a.d implements dagger.b_2, javax.inject.a_2 {
  private dagger.a.d metricsTrackerBinding;
  private dagger.a.d deviceManagerBinding;
  private dagger.a.d progressStoreBinding;
  private dagger.a.d nextbitManagerBinding;
  private dagger.a.d databaseHelperBinding;

  @Override
  public void a(Object object) {
    injectFields((ConflictActivity) object);
  }

  @Override
  public Object b() {
    return get();
  }

  public ConflictActivity$$InjectAdapter() {
    super("com.bratano.app.ui.ConflictActivity", "members/com.bratano.app.ui.ConflictActivity", false, ConflictActivity.class);
  }

  @Override
  public void a(dagger.a.o linker) {
    databaseHelperBinding = linker.a("com.bratano.app.data.DatabaseHelper", ConflictActivity.class, getClass().getClassLoader());
    deviceManagerBinding = linker.a("com.bratano.app.localsync.DeviceManager", ConflictActivity.class, getClass().getClassLoader());
    metricsTrackerBinding = linker.a("com.bratano.app.sync.MetricsTracker", ConflictActivity.class, getClass().getClassLoader());
    nextbitManagerBinding = linker.a("com.bratano.app.apis.NextbitManager", ConflictActivity.class, getClass().getClassLoader());
    progressStoreBinding = linker.a("com.bratano.app.data.ProgressStore", ConflictActivity.class, getClass().getClassLoader());
  }

  @Override
  public void a(Set getBindings, Set injectMembersBindings) {
    injectMembersBindings.add(databaseHelperBinding);
    injectMembersBindings.add(deviceManagerBinding);
    injectMembersBindings.add(metricsTrackerBinding);
    injectMembersBindings.add(nextbitManagerBinding);
    injectMembersBindings.add(progressStoreBinding);
  }

  public ConflictActivity get() {
    ConflictActivity result = new ConflictActivity();
    injectFields(result);
    return result;
  }

  public void injectFields(ConflictActivity object) {
    object.mDatabaseHelper = (DatabaseHelper)databaseHelperBinding.b();
    object.mDeviceManager = (DeviceManager)deviceManagerBinding.b();
    object.mMetricsTracker = (MetricsTracker)metricsTrackerBinding.b();
    object.mNextbitManager = (NextbitManager)nextbitManagerBinding.b();
    object.mProgressStore = (ProgressStore)progressStoreBinding.b();
  }
}
