/*
 * Supplies ConfigConstants to the Dagger graph by calling the module's provider method, which
 * needs no Context; the true argument marks the binding singleton.
 */
package com.bratano.app;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Binding that supplies ConfigConstants from InjectorModule.
 */
public final class ConfigConstantsBinding extends ProvidesBinding<ConfigConstants> implements Provider<ConfigConstants> {
  private final InjectorModule module;

  public ConfigConstantsBinding(InjectorModule module) {
    super("com.bratano.app.ConfigConstants", true, "com.bratano.app.InjectorModule", "provideConfigConstants");
    this.module = module;
    setLibrary(false);
  }

  @Override
  public ConfigConstants get() {
    return module.provideConfigConstants();
  }
}
