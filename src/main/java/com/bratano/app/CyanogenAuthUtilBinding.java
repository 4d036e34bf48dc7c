/*
 * Supplies CyanogenAuthUtil to the Dagger graph: get() calls the module's provider method, and the
 * true argument marks the binding singleton, so the graph keeps the first instance.
 */
package com.bratano.app;

import com.bratano.app.deathstar.CyanogenAuthUtil;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Binding that supplies CyanogenAuthUtil from InjectorModule.
 */
public final class CyanogenAuthUtilBinding extends ProvidesBinding<CyanogenAuthUtil> implements Provider<CyanogenAuthUtil> {
  private final InjectorModule module;

  public CyanogenAuthUtilBinding(InjectorModule module) {
    super("com.bratano.app.deathstar.CyanogenAuthUtil", true, "com.bratano.app.InjectorModule", "provideCyanogenAuthUtil");
    this.module = module;
    setLibrary(false);
  }

  @Override
  public CyanogenAuthUtil get() {
    return module.provideCyanogenAuthUtil();
  }
}
