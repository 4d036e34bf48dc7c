/*
 * Exposes InjectorModule.provideDeviceManager as a Provider keyed by DeviceManager's fully
 * qualified class name.
 */
package com.bratano.app;

import com.bratano.app.localsync.DeviceManager;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class DeviceManagerFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getDeviceManager();
    }

    public DeviceManagerFactory(InjectorModule injectorModule) {
        // The true argument marks the binding as singleton, so reuse is left to the framework;
        // getDeviceManager itself calls the module on every call.
        super("com.bratano.app.localsync.DeviceManager", true, "com.bratano.app.InjectorModule", "provideDeviceManager");
        this.module = injectorModule;
        setLibrary(false);
    }

    public DeviceManager getDeviceManager() {
        return this.module.provideDeviceManager();
    }
}
