package com.bratano.app.serversync;

import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.security.Crypto;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.SignInHandler;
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
public final class FirstStageBooter$$InjectAdapter extends Binding
    implements MembersInjector {
  private Binding cryptoBinding;
  private Binding deviceManagerBinding;
  private Binding metricsTrackerBinding;
  private Binding signInHandlerBinding;
  private Binding userDetailsStoreBinding;

  public FirstStageBooter$$InjectAdapter() {
    // No provide key and not a singleton: this adapter only fills fields on an instance created
    // with new and never creates one itself.
    super(null, "members/com.bratano.app.serversync.FirstStageBooter", false, FirstStageBooter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // Each key must equal the fully qualified name of the field's type. Moving or renaming one of
    // these types breaks linking.
    cryptoBinding = linker.requestBinding("com.bratano.app.security.Crypto", FirstStageBooter.class, getClass().getClassLoader());
    deviceManagerBinding = linker.requestBinding("com.bratano.app.localsync.DeviceManager", FirstStageBooter.class, getClass().getClassLoader());
    metricsTrackerBinding = linker.requestBinding("com.bratano.app.sync.MetricsTracker", FirstStageBooter.class, getClass().getClassLoader());
    signInHandlerBinding = linker.requestBinding("com.bratano.app.sync.SignInHandler", FirstStageBooter.class, getClass().getClassLoader());
    userDetailsStoreBinding = linker.requestBinding("com.bratano.app.data.UserDetailsStore", FirstStageBooter.class, getClass().getClassLoader());
  }

  /**
   * Used internally to obtain the bindings needed for member injection
   */
  @Override public void getDependencies(Set getBindings, Set injectMembersBindings) {
    // All five go into the members set and none into getBindings, since nothing is injected
    // through a constructor.
    injectMembersBindings.add(cryptoBinding);
    injectMembersBindings.add(deviceManagerBinding);
    injectMembersBindings.add(metricsTrackerBinding);
    injectMembersBindings.add(signInHandlerBinding);
    injectMembersBindings.add(userDetailsStoreBinding);
  }

  /**
   * Injects the {@code @Inject} annotated fields of the given instance
   */
  @Override public void injectMembers(Object object) {
    injectFields((FirstStageBooter) object);
  }

  /**
   * Injects the {@code @Inject} annotated fields of the given instance
   */
  public void injectFields(FirstStageBooter object) {
    // Valid only after attach has set the bindings. Every call overwrites all five fields.
    object.mCrypto = (Crypto) cryptoBinding.get();
    object.mDeviceManager = (DeviceManager) deviceManagerBinding.get();
    object.mMetricsTracker = (MetricsTracker) metricsTrackerBinding.get();
    object.mSignInHandler = (SignInHandler) signInHandlerBinding.get();
    object.mUserDetailsStore = (UserDetailsStore) userDetailsStoreBinding.get();
  }
}
