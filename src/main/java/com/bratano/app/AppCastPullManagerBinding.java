/*
 * Supplies AppCastPullManager to the Dagger graph: get() calls the module's provider method, and
 * the true argument marks the binding singleton, so the graph reuses the first instance.
 */
package com.bratano.app;

import com.bratano.app.localsync.AppCastPullManager;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Binding that supplies AppCastPullManager from InjectorModule.
 */
public final class AppCastPullManagerBinding extends ProvidesBinding<AppCastPullManager> implements Provider<AppCastPullManager> {
  private final InjectorModule module;

  public AppCastPullManagerBinding(InjectorModule module) {
    super("com.bratano.app.localsync.AppCastPullManager", true, "com.bratano.app.InjectorModule", "provideAppCastPullManager");
    this.module = module;
    setLibrary(false);
  }

  @Override
  public AppCastPullManager get() {
    return module.provideAppCastPullManager();
  }
}
