/*
 * Binds SyncClientFactory, itself a factory type, to InjectorModule.provideSyncClientFactory.
 * get() forwards to the module, and the constructor declares the binding singleton along with its
 * key and method name.
 */
package com.bratano.app;

import com.bratano.app.serversync.SyncClientFactory;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class SyncClientFactoryProvider extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getSyncClientFactory();
    }

    public SyncClientFactoryProvider(InjectorModule injectorModule) {
        super("com.bratano.app.serversync.SyncClientFactory", true, "com.bratano.app.InjectorModule", "provideSyncClientFactory");
        this.module = injectorModule;
        setLibrary(false);
    }

    public SyncClientFactory getSyncClientFactory() {
        return this.module.provideSyncClientFactory();
    }
}
