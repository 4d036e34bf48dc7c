/*
 * Supplies ActionBarPropertiesUtil to the Dagger graph by calling the module's provider method
 * from get(). The binding is keyed by the type's fully qualified name and marked singleton.
 */
package com.bratano.app;

import com.bratano.app.deathstar.ActionBarPropertiesUtil;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Binding that supplies ActionBarPropertiesUtil from InjectorModule.
 */
public final class ActionBarPropertiesUtilBinding extends ProvidesBinding<ActionBarPropertiesUtil> implements Provider<ActionBarPropertiesUtil> {
  private final InjectorModule module;

  public ActionBarPropertiesUtilBinding(InjectorModule module) {
    // The key must match what injection sites request; the last two strings name the module class
    // and method this binding calls.
    super("com.bratano.app.deathstar.ActionBarPropertiesUtil", true, "com.bratano.app.InjectorModule", "provideActionBarPropertiesUtil");
    this.module = module;
    setLibrary(false);
  }

  @Override
  public ActionBarPropertiesUtil get() {
    return module.provideActionBarPropertiesUtil();
  }
}
