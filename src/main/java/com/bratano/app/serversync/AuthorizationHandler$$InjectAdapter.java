/*
 * Dagger binding that fills the four injected fields of AuthorizationHandler without constructing
 * it. The linker resolves each dependency by class name in attach, and getDependencies reports all
 * four as members-injection needs. injectMembers then takes an instance from each binding and
 * casts it to the field's type. attach must have run first or the bindings are still null.
 */
package com.bratano.app.serversync;

import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.sync.MetricsTracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding} of {@code AuthorizationHandler}.
 */
public final class AuthorizationHandler$$InjectAdapter extends Binding<AuthorizationHandler>
    implements MembersInjector<AuthorizationHandler> {
  private Binding dataDeleterBinding;
  private Binding deviceManagerBinding;
  private Binding metricsTrackerBinding;
  private Binding userDetailsStoreBinding;

  public AuthorizationHandler$$InjectAdapter() {
    // No provide key and not a singleton, so this binding only injects members of a handler built
    // elsewhere.
    super(null, "members/com.bratano.app.serversync.AuthorizationHandler", false, AuthorizationHandler.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    dataDeleterBinding = linker.requestBinding("com.bratano.app.data.DataDeleter", AuthorizationHandler.class, getClass().getClassLoader());
    deviceManagerBinding = linker.requestBinding("com.bratano.app.localsync.DeviceManager", AuthorizationHandler.class, getClass().getClassLoader());
    metricsTrackerBinding = linker.requestBinding("com.bratano.app.sync.MetricsTracker", AuthorizationHandler.class, getClass().getClassLoader());
    userDetailsStoreBinding = linker.requestBinding("com.bratano.app.data.UserDetailsStore", AuthorizationHandler.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because the handler's constructor is not injected.
    injectMembersBindings.add(dataDeleterBinding);
    injectMembersBindings.add(deviceManagerBinding);
    injectMembersBindings.add(metricsTrackerBinding);
    injectMembersBindings.add(userDetailsStoreBinding);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(AuthorizationHandler object) {
    // Each cast must match the class name requested for that binding in attach, or a
    // ClassCastException is thrown here.
    object.mDataDeleter = (DataDeleter) dataDeleterBinding.get();
    object.mDeviceManager = (DeviceManager) deviceManagerBinding.get();
    object.mMetricsTracker = (MetricsTracker) metricsTrackerBinding.get();
    object.mUserDetailsStore = (UserDetailsStore) userDetailsStoreBinding.get();
  }
}
