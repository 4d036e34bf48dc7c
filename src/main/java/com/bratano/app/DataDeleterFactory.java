/*
 * Adapts the module's provideDataDeleter method to the injection framework's binding interface, so
 * the graph can obtain a DataDeleter by its type key; each get() call goes straight to the module.
 */
package com.bratano.app;

import com.bratano.app.data.DataDeleter;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class DataDeleterFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getDataDeleter();
    }

    public DataDeleterFactory(InjectorModule injectorModule) {
        super("com.bratano.app.data.DataDeleter", true, "com.bratano.app.InjectorModule", "provideDataDeleter");
        this.module = injectorModule;
        setLibrary(false);
    }

    public DataDeleter getDataDeleter() {
        return this.module.provideDataDeleter();
    }
}
