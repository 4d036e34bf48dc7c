/*
 * Dagger binding that fills the two injected fields of AccountEncryptionHandler; it injects
 * members only and never constructs the handler. attach must run before injectMembers, because the
 * dependency bindings stay null until the linker supplies them.
 */
package com.bratano.app.serversync;

import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.UserDetailsStore;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding} of {@code AccountEncryptionHandler}.
 */
public final class AccountEncryptionHandler$$InjectAdapter extends Binding<AccountEncryptionHandler>
    implements MembersInjector<AccountEncryptionHandler> {
  private Binding dataDeleterBinding;
  private Binding userDetailsStoreBinding;

  public AccountEncryptionHandler$$InjectAdapter() {
    // A null provide key with a members key makes this a members-only, non-singleton binding.
    super(null, "members/com.bratano.app.serversync.AccountEncryptionHandler", false, AccountEncryptionHandler.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void attach(Linker linker) {
    dataDeleterBinding = linker.requestBinding("com.bratano.app.data.DataDeleter", AccountEncryptionHandler.class, getClass().getClassLoader());
    userDetailsStoreBinding = linker.requestBinding("com.bratano.app.data.UserDetailsStore", AccountEncryptionHandler.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both count as members-injection needs; getBindings stays empty since no constructor is
    // injected.
    injectMembersBindings.add(dataDeleterBinding);
    injectMembersBindings.add(userDetailsStoreBinding);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(AccountEncryptionHandler object) {
    // The fields are package-private, so this adapter in the same package assigns them directly.
    object.mDataDeleter = (DataDeleter) dataDeleterBinding.get();
    object.mUserDetailsStore = (UserDetailsStore) userDetailsStoreBinding.get();
  }
}
