package com.bratano.app.serversync;

import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.security.Crypto;
import com.bratano.app.sync.SignInHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects {@code KeyValueHandler} instances directly. Use JIT bindings with
 * caution because conflicts introduced by this binding will be hidden (favoring the JIT-bound
 * type instead of failing fast. Only use this for classes that Dagger itself creates directly,
 * such as entry points.
 */
public final class KeyValueHandler$$InjectAdapter extends Binding implements MembersInjector {
  private Binding cryptoBinding;
  private Binding dataDeleterBinding;
  private Binding databaseHelperBinding;
  private Binding signInHandlerBinding;
  private Binding userDetailsStoreBinding;

  public KeyValueHandler$$InjectAdapter() {
    // There is no provide key: this binding only injects members into an existing instance, and it
    // is not a singleton.
    super(null, "members/com.bratano.app.serversync.KeyValueHandler", false, KeyValueHandler.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name of an injected field. Renaming or moving one of
    // these classes means changing the matching string.
    cryptoBinding = linker.requestBinding("com.bratano.app.security.Crypto", KeyValueHandler.class,
        getClass().getClassLoader());
    dataDeleterBinding = linker.requestBinding("com.bratano.app.data.DataDeleter", KeyValueHandler.class,
        getClass().getClassLoader());
    databaseHelperBinding = linker.requestBinding("com.bratano.app.data.DatabaseHelper", KeyValueHandler.class,
        getClass().getClassLoader());
    signInHandlerBinding = linker.requestBinding("com.bratano.app.sync.SignInHandler", KeyValueHandler.class,
        getClass().getClassLoader());
    userDetailsStoreBinding = linker.requestBinding("com.bratano.app.data.UserDetailsStore", KeyValueHandler.class,
        getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set injectMembersBindings,
      Set fieldBindings) {
    // Only field bindings are reported, since there is no constructor or supertype injection.
    fieldBindings.add(cryptoBinding);
    fieldBindings.add(dataDeleterBinding);
    fieldBindings.add(databaseHelperBinding);
    fieldBindings.add(signInHandlerBinding);
    fieldBindings.add(userDetailsStoreBinding);
  }

  @Override
  public void injectMembers(Object object) {
    injectMembers((KeyValueHandler) object);
  }

  /**
   * Must run after attach, or get() is called on a null binding.
   */
  public void injectMembers(KeyValueHandler newInstance) {
    newInstance.mCrypto = (Crypto) cryptoBinding.get();
    newInstance.mDataDeleter = (DataDeleter) dataDeleterBinding.get();
    newInstance.mDatabaseHelper = (DatabaseHelper) databaseHelperBinding.get();
    newInstance.mSignInHandler = (SignInHandler) signInHandlerBinding.get();
    newInstance.mUserDetailsStore = (UserDetailsStore) userDetailsStoreBinding.get();
  }
}
