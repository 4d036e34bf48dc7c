/*
 * Turns InjectorModule.providePackageCharacteristicsEvaluator into a framework binding so
 * PackageCharacteristicsEvaluator can be injected. The constructor records the binding metadata,
 * and get() delegates to the module through the typed getter.
 */
package com.bratano.app;

import com.bratano.app.serversync.PackageCharacteristicsEvaluator;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class PackageCharacteristicsEvaluatorFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getPackageCharacteristicsEvaluator();
    }

    public PackageCharacteristicsEvaluatorFactory(InjectorModule injectorModule) {
        // The serversync package is part of the key string, so moving the class means editing this
        // string as well.
        super("com.bratano.app.serversync.PackageCharacteristicsEvaluator", true, "com.bratano.app.InjectorModule", "providePackageCharacteristicsEvaluator");
        this.module = injectorModule;
        setLibrary(false);
    }

    public PackageCharacteristicsEvaluator getPackageCharacteristicsEvaluator() {
        return this.module.providePackageCharacteristicsEvaluator();
    }
}
