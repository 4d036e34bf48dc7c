/*
 * Adapts InjectorModule.provideProgressStore as a singleton binding for ProgressStore. The getter
 * does no caching of its own and returns whatever the module yields on each call.
 */
package com.bratano.app;

import com.bratano.app.data.ProgressStore;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class ProgressStoreFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getProgressStore();
    }

    public ProgressStoreFactory(InjectorModule injectorModule) {
        super("com.bratano.app.data.ProgressStore", true, "com.bratano.app.InjectorModule", "provideProgressStore");
        this.module = injectorModule;
        setLibrary(false);
    }

    public ProgressStore getProgressStore() {
        return this.module.provideProgressStore();
    }
}
