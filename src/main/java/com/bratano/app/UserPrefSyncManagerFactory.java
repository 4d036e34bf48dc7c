/*
 * Supplies UserPrefSyncManager from the localsync package through
 * InjectorModule.provideUserPrefSyncManager. The constructor passes the key, singleton flag,
 * module and method name to ProvidesBinding before storing the module and clearing the library
 * flag.
 */
package com.bratano.app;

import com.bratano.app.localsync.UserPrefSyncManager;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class UserPrefSyncManagerFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getUserPrefSyncManager();
    }

    public UserPrefSyncManagerFactory(InjectorModule injectorModule) {
        super("com.bratano.app.localsync.UserPrefSyncManager", true, "com.bratano.app.InjectorModule", "provideUserPrefSyncManager");
        this.module = injectorModule;
        setLibrary(false);
    }

    public UserPrefSyncManager getUserPrefSyncManager() {
        return this.module.provideUserPrefSyncManager();
    }
}
