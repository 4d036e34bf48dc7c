package com.bratano.app.serversync;

import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.UserDetailsStore;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * A {@link dagger.internal.Binding binding} from a {@linkplain javax.inject.Inject
 * injectable's} dependencies to the injectable. This class uses a name
 * prefix of {@code members/} because it only injects the members of the
 * instance; not the instance itself.
 *
 *     This class is instantiated by Dagger, and should not be referenced by application code.
 */
public final class GcmRegistrationHandler$$InjectAdapter extends Binding
    implements MembersInjector {
  private Binding dataDeleterBinding;
  private Binding userDetailsStoreBinding;

  public GcmRegistrationHandler$$InjectAdapter() {
    // Members-only binding: it fills fields on a handler built with new and never creates a
    // handler.
    super(null, "members/com.bratano.app.serversync.GcmRegistrationHandler", false, GcmRegistrationHandler.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // Each key must equal the fully qualified name of the field's type, or linking fails.
    dataDeleterBinding = linker.requestBinding("com.bratano.app.data.DataDeleter", GcmRegistrationHandler.class, getClass().getClassLoader());
    userDetailsStoreBinding = linker.requestBinding("com.bratano.app.data.UserDetailsStore", GcmRegistrationHandler.class, getClass().getClassLoader());
  }

  /**
   * Used internally to obtain the bindings needed for member injection
   */
  @Override public void getDependencies(Set getBindings, Set injectMembersBindings) {
    injectMembersBindings.add(dataDeleterBinding);
    injectMembersBindings.add(userDetailsStoreBinding);
  }

  /**
   * Injects the {@code @Inject} annotated fields of the given instance
   */
  @Override public void injectMembers(Object object) {
    injectFields((GcmRegistrationHandler) object);
  }

  /**
   * Injects the {@code @Inject} annotated fields of the given instance
   */
  public void injectFields(GcmRegistrationHandler object) {
    // Valid only after attach. Both fields are overwritten on every call.
    object.mDataDeleter = (DataDeleter) dataDeleterBinding.get();
    object.mUserDetailsStore = (UserDetailsStore) userDetailsStoreBinding.get();
  }
}
