package com.bratano.app.serversync;

import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.UserDetailsStore;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects {@code LoginRegistrationHandler} instances directly. Use JIT bindings with
 * caution because conflicts introduced by this binding will be hidden (favoring the JIT-bound
 * type instead of failing fast. Only use this for classes that Dagger itself creates directly,
 * such as entry points.
 */
public final class LoginRegistrationHandler$$InjectAdapter extends Binding implements MembersInjector {
  private Binding dataDeleterBinding;
  private Binding userDetailsStoreBinding;

  public LoginRegistrationHandler$$InjectAdapter() {
    // This is a members-only binding: it has no provide key and is not a singleton.
    super(null, "members/com.bratano.app.serversync.LoginRegistrationHandler", false, LoginRegistrationHandler.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key must equal the fully qualified type name of its field, or linking fails for that
    // dependency.
    dataDeleterBinding = linker.requestBinding("com.bratano.app.data.DataDeleter", LoginRegistrationHandler.class,
        getClass().getClassLoader());
    userDetailsStoreBinding = linker.requestBinding("com.bratano.app.data.UserDetailsStore", LoginRegistrationHandler.class,
        getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set injectMembersBindings,
      Set fieldBindings) {
    // Only field dependencies are reported, since there is no constructor or supertype injection.
    fieldBindings.add(dataDeleterBinding);
    fieldBindings.add(userDetailsStoreBinding);
  }

  @Override
  public void injectMembers(Object object) {
    injectMembers((LoginRegistrationHandler) object);
  }

  /**
   * attach must have run first, or get() is called on a null binding.
   */
  public void injectMembers(LoginRegistrationHandler newInstance) {
    newInstance.mDataDeleter = (DataDeleter) dataDeleterBinding.get();
    newInstance.mUserDetailsStore = (UserDetailsStore) userDetailsStoreBinding.get();
  }
}
