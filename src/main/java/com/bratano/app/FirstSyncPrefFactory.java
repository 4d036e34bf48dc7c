/*
 * Supplies FirstSyncPref to the injection graph by forwarding get() to
 * InjectorModule.provideFirstSyncPref through the typed getFirstSyncPref.
 */
package com.bratano.app;

import com.bratano.app.serversync.FirstSyncPref;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class FirstSyncPrefFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getFirstSyncPref();
    }

    public FirstSyncPrefFactory(InjectorModule injectorModule) {
        // Key, module class and method name are plain strings, so a renamed type or module method
        // must be matched here by hand.
        super("com.bratano.app.serversync.FirstSyncPref", true, "com.bratano.app.InjectorModule", "provideFirstSyncPref");
        this.module = injectorModule;
        setLibrary(false);
    }

    public FirstSyncPref getFirstSyncPref() {
        return this.module.provideFirstSyncPref();
    }
}
