/*
 * Provides the NextbitManager binding for injection. get() and getNextbitManager both end in
 * InjectorModule.provideNextbitManager, and the binding is declared singleton, so the framework
 * decides instance reuse.
 */
package com.bratano.app;

import com.bratano.app.apis.NextbitManager;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class NextbitManagerFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getNextbitManager();
    }

    public NextbitManagerFactory(InjectorModule injectorModule) {
        super("com.bratano.app.apis.NextbitManager", true, "com.bratano.app.InjectorModule", "provideNextbitManager");
        this.module = injectorModule;
        setLibrary(false);
    }

    public NextbitManager getNextbitManager() {
        return this.module.provideNextbitManager();
    }
}
