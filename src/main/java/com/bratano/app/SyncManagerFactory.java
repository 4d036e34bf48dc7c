/*
 * Registers SyncManager with the injection framework as a singleton binding backed by
 * InjectorModule.provideSyncManager. Both get() and getSyncManager reach the module on each call,
 * with no caching in this class.
 */
package com.bratano.app;

import com.bratano.app.serversync.SyncManager;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class SyncManagerFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getSyncManager();
    }

    public SyncManagerFactory(InjectorModule injectorModule) {
        super("com.bratano.app.serversync.SyncManager", true, "com.bratano.app.InjectorModule", "provideSyncManager");
        this.module = injectorModule;
        setLibrary(false);
    }

    public SyncManager getSyncManager() {
        return this.module.provideSyncManager();
    }
}
