/*
 * Dagger members-injection binding for BluetoothConnections: it fills the four @Inject fields
 * (crypto, media player helper, metrics tracker, user store) but cannot create instances. attach()
 * looks each dependency up by its key through the linker, and getDependencies() reports all four
 * as members-injection dependencies so the graph can be checked. injectMembers() assigns each
 * binding's current value. BluetoothConnections calls inject(this) on the object graph itself,
 * which reaches injectMembers().
 */
package com.bratano.app.service;

import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.security.Crypto;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.utils.MediaPlayerHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<BluetoothConnections>} implementation which satisfies JIT injections of BluetoothConnections as well as
 * injections of parents of BluetoothConnections.
 */
public final class BluetoothConnections$$InjectAdapter extends Binding<BluetoothConnections> implements MembersInjector<BluetoothConnections> {

  private Binding<Crypto> cryptoBinding;
  private Binding<MediaPlayerHelper> mediaPlayerBinding;
  private Binding<MetricsTracker> metricsBinding;
  private Binding<UserDetailsStore> userDetailsBinding;

  public BluetoothConnections$$InjectAdapter() {
    // The null provide key registers only the "members/" key, and there is no get(), matching a
    // constructor that needs an AppCastService argument injection cannot supply.
    super(null, "members/com.bratano.app.service.BluetoothConnections", false, BluetoothConnections.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    cryptoBinding = (Binding<Crypto>) linker.requestBinding("com.bratano.app.security.Crypto", BluetoothConnections.class, getClass().getClassLoader());
    mediaPlayerBinding = (Binding<MediaPlayerHelper>) linker.requestBinding("com.bratano.app.utils.MediaPlayerHelper", BluetoothConnections.class, getClass().getClassLoader());
    metricsBinding = (Binding<MetricsTracker>) linker.requestBinding("com.bratano.app.sync.MetricsTracker", BluetoothConnections.class, getClass().getClassLoader());
    userDetailsBinding = (Binding<UserDetailsStore>) linker.requestBinding("com.bratano.app.data.UserDetailsStore", BluetoothConnections.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(cryptoBinding);
    injectMembersBindings.add(mediaPlayerBinding);
    injectMembersBindings.add(metricsBinding);
    injectMembersBindings.add(userDetailsBinding);
  }

  @Override
  public void injectMembers(BluetoothConnections object) {
    object.mCrypto = cryptoBinding.get();
    object.mMediaPlayerHelper = mediaPlayerBinding.get();
    object.mMetricsTracker = metricsBinding.get();
    object.mUserDetailsStore = userDetailsBinding.get();
  }
}
