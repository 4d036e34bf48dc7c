/*
 * Dagger binding that fills ConflictActivity's five @Inject fields. attach resolves each
 * dependency key through the linker, getDependencies reports those bindings as members-injection
 * dependencies, and injectFields copies each binding's value into the activity. attach must run
 * before injectFields or get, because the binding fields stay null until then.
 */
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
public final class ConflictActivity$$InjectAdapter extends dagger.internal.Binding implements dagger.MembersInjector, javax.inject.Provider {
  private dagger.internal.Binding metricsTrackerBinding;
  private dagger.internal.Binding deviceManagerBinding;
  private dagger.internal.Binding progressStoreBinding;
  private dagger.internal.Binding nextbitManagerBinding;
  private dagger.internal.Binding databaseHelperBinding;

  /**
   * Entry point used for activities that Android has already constructed, as
   * ConflictActivity.onCreate does through the object graph.
   */
  @Override
  public void injectMembers(Object object) {
    injectFields((ConflictActivity) object);
  }

  /**
   * Passes the provide key, the members key, false for not singleton, and the class that requires
   * the binding.
   */
  public ConflictActivity$$InjectAdapter() {
    super("com.bratano.app.ui.ConflictActivity", "members/com.bratano.app.ui.ConflictActivity", false, ConflictActivity.class);
  }

  /**
   * Requests each binding by fully qualified type name. ConflictActivity is passed as the
   * requiring class for error reporting.
   */
  @Override
  public void attach(dagger.internal.Linker linker) {
    databaseHelperBinding = linker.requestBinding("com.bratano.app.data.DatabaseHelper", ConflictActivity.class, getClass().getClassLoader());
    deviceManagerBinding = linker.requestBinding("com.bratano.app.localsync.DeviceManager", ConflictActivity.class, getClass().getClassLoader());
    metricsTrackerBinding = linker.requestBinding("com.bratano.app.sync.MetricsTracker", ConflictActivity.class, getClass().getClassLoader());
    nextbitManagerBinding = linker.requestBinding("com.bratano.app.apis.NextbitManager", ConflictActivity.class, getClass().getClassLoader());
    progressStoreBinding = linker.requestBinding("com.bratano.app.data.ProgressStore", ConflictActivity.class, getClass().getClassLoader());
  }

  /**
   * Only members-injection dependencies are added; there are no constructor dependencies, so
   * getBindings is left untouched.
   */
  @Override
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    injectMembersBindings.add(databaseHelperBinding);
    injectMembersBindings.add(deviceManagerBinding);
    injectMembersBindings.add(metricsTrackerBinding);
    injectMembersBindings.add(nextbitManagerBinding);
    injectMembersBindings.add(progressStoreBinding);
  }

  /**
   * Creates the activity with its no-argument constructor and injects it at once.
   */
  public ConflictActivity get() {
    ConflictActivity result = new ConflictActivity();
    injectFields(result);
    return result;
  }

  /**
   * Assigns the package-private fields directly, so those fields must not become private. Each
   * get() may return a shared or a fresh instance, depending on the binding.
   */
  public void injectFields(ConflictActivity object) {
    object.mDatabaseHelper = (DatabaseHelper)databaseHelperBinding.get();
    object.mDeviceManager = (DeviceManager)deviceManagerBinding.get();
    object.mMetricsTracker = (MetricsTracker)metricsTrackerBinding.get();
    object.mNextbitManager = (NextbitManager)nextbitManagerBinding.get();
    object.mProgressStore = (ProgressStore)progressStoreBinding.get();
  }
}
