/*
 * Dagger binding for AppCastService that can both construct the service and fill its two @Inject
 * fields. attach() resolves the DeviceManager and UserDetailsStore bindings through the linker,
 * getDependencies() reports them as members-injection dependencies, and injectMembers() copies
 * their current values into the fields. get() builds a new instance with the no-argument
 * constructor and then injects it. attach() must run before the other methods, because they read
 * the bindings it sets.
 */
package com.bratano.app.service;

import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.localsync.DeviceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AppCastService>} implementation which satisfies JIT injections of AppCastService as well as
 * injections of parents of AppCastService.
 */
public final class AppCastService$$InjectAdapter extends Binding<AppCastService> implements MembersInjector<AppCastService>, Provider<AppCastService> {

  private Binding<DeviceManager> deviceManagerBinding;
  private Binding<UserDetailsStore> userDetailsBinding;

  public AppCastService$$InjectAdapter() {
    // The false marks the binding as not a singleton, so each get() yields a new instance.
    super("com.bratano.app.service.AppCastService", "members/com.bratano.app.service.AppCastService", false, AppCastService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceManagerBinding = (Binding<DeviceManager>) linker.requestBinding("com.bratano.app.localsync.DeviceManager", AppCastService.class, getClass().getClassLoader());
    userDetailsBinding = (Binding<UserDetailsStore>) linker.requestBinding("com.bratano.app.data.UserDetailsStore", AppCastService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(deviceManagerBinding);
    injectMembersBindings.add(userDetailsBinding);
  }

  @Override
  public AppCastService get() {
    AppCastService result = new AppCastService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AppCastService object) {
    object.mDeviceManager = deviceManagerBinding.get();
    object.mUserDetailsStore = userDetailsBinding.get();
  }
}
