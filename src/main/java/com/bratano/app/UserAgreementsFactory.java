/*
 * Lets the injector supply UserAgreements from the deathstar package by delegating to
 * InjectorModule.provideUserAgreements. The key string must carry that package path exactly, since
 * it is not derived from the imported type.
 */
package com.bratano.app;

import com.bratano.app.deathstar.UserAgreements;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class UserAgreementsFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getUserAgreements();
    }

    public UserAgreementsFactory(InjectorModule injectorModule) {
        super("com.bratano.app.deathstar.UserAgreements", true, "com.bratano.app.InjectorModule", "provideUserAgreements");
        this.module = injectorModule;
        setLibrary(false);
    }

    public UserAgreements getUserAgreements() {
        return this.module.provideUserAgreements();
    }
}
