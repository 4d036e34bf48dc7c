/*
 * Supplies Context under the key android.content.Context; get() returns the application Context
 * that the module derives from its stored Context, not the stored Context itself.
 */
package com.bratano.app;

import android.content.Context;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Binding that supplies the application Context from InjectorModule.
 */
public final class ApplicationContextBinding extends ProvidesBinding<Context> implements Provider<Context> {
  private final InjectorModule module;

  public ApplicationContextBinding(InjectorModule module) {
    super("android.content.Context", true, "com.bratano.app.InjectorModule", "provideApplicationContext");
    this.module = module;
    setLibrary(false);
  }

  @Override
  public Context get() {
    return module.provideApplicationContext();
  }
}
