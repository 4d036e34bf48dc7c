/*
 * Makes NetworkMonitor injectable: get() forwards to InjectorModule.provideNetworkMonitor, and the
 * strings passed to ProvidesBinding name the key type, the singleton scope and the providing
 * method for the framework.
 */
package com.bratano.app;

import com.bratano.app.sync.NetworkMonitor;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class NetworkMonitorFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getNetworkMonitor();
    }

    public NetworkMonitorFactory(InjectorModule injectorModule) {
        super("com.bratano.app.sync.NetworkMonitor", true, "com.bratano.app.InjectorModule", "provideNetworkMonitor");
        this.module = injectorModule;
        setLibrary(false);
    }

    public NetworkMonitor getNetworkMonitor() {
        return this.module.provideNetworkMonitor();
    }
}
