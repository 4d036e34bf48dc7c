/*
 * Dagger binding that builds UserDeviceFragment and injects its DeviceManager and UserDetailsStore
 * fields. attach must run first to resolve both bindings by key. getDependencies reports them as
 * members-injection dependencies, and get creates a fragment and then injects it.
 */
package com.bratano.app.deathstar;

import com.bratano.app.localsync.DeviceManager;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;
import javax.inject.Provider;

/**
 * A manageable reference to {@code UserDeviceFragment} which can be used for
 * members injection.
 */
public final class UserDeviceFragment$$InjectAdapter extends Binding<UserDeviceFragment>
    implements MembersInjector<UserDeviceFragment>, Provider<UserDeviceFragment> {
  private Binding deviceManagerBinding;
  private Binding userDetailsBinding;

  public UserDeviceFragment$$InjectAdapter() {
    // The keys are the class name and its members-prefixed form, and false marks the binding as
    // not a singleton.
    super("com.bratano.app.deathstar.UserDeviceFragment", "members/com.bratano.app.deathstar.UserDeviceFragment", false, UserDeviceFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request is tagged with the fragment class as the requester.
    deviceManagerBinding = linker.requestBinding("com.bratano.app.localsync.DeviceManager", UserDeviceFragment.class, getClass().getClassLoader());
    userDetailsBinding = linker.requestBinding("com.bratano.app.data.UserDetailsStore", UserDeviceFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(deviceManagerBinding);
    injectMembersBindings.add(userDetailsBinding);
  }

  @Override
  public UserDeviceFragment get() {
    UserDeviceFragment result = new UserDeviceFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UserDeviceFragment object) {
    // Fields are assigned directly, so they must not be private; the casts match the keys
    // requested in attach.
    object.mDeviceManager = (DeviceManager) deviceManagerBinding.get();
    object.mUserDetailsStore = (com.bratano.app.data.UserDetailsStore) userDetailsBinding.get();
  }
}
