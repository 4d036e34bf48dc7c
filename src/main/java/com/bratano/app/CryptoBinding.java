/*
 * Supplies Crypto to the Dagger graph by calling the module's provider method, keyed by Crypto's
 * fully qualified name and marked singleton.
 */
package com.bratano.app;

import com.bratano.app.security.Crypto;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Binding that supplies Crypto from InjectorModule.
 */
public final class CryptoBinding extends ProvidesBinding<Crypto> implements Provider<Crypto> {
  private final InjectorModule module;

  public CryptoBinding(InjectorModule module) {
    super("com.bratano.app.security.Crypto", true, "com.bratano.app.InjectorModule", "provideCrypto");
    this.module = module;
    setLibrary(false);
  }

  @Override
  public Crypto get() {
    return module.provideCrypto();
  }
}
