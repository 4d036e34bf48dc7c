/*
 * Binds the DatabaseHelper type key to InjectorModule.provideDatabaseHelper. The constructor
 * registers the key, a singleton flag and the module method name with ProvidesBinding, and get()
 * calls that module method.
 */
package com.bratano.app;

import com.bratano.app.data.DatabaseHelper;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class DatabaseHelperFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getDatabaseHelper();
    }

    public DatabaseHelperFactory(InjectorModule injectorModule) {
        super("com.bratano.app.data.DatabaseHelper", true, "com.bratano.app.InjectorModule", "provideDatabaseHelper");
        this.module = injectorModule;
        setLibrary(false);
    }

    public DatabaseHelper getDatabaseHelper() {
        return this.module.provideDatabaseHelper();
    }
}
