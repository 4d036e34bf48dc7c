/*
 * Connects the SignInHandler key to InjectorModule.provideSignInHandler for the injector. get()
 * returns the typed getter's result as Object, as the raw Provider interface requires, and adds no
 * checks or caching of its own.
 */
package com.bratano.app;

import com.bratano.app.sync.SignInHandler;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class SignInHandlerFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getSignInHandler();
    }

    public SignInHandlerFactory(InjectorModule injectorModule) {
        super("com.bratano.app.sync.SignInHandler", true, "com.bratano.app.InjectorModule", "provideSignInHandler");
        this.module = injectorModule;
        setLibrary(false);
    }

    public SignInHandler getSignInHandler() {
        return this.module.provideSignInHandler();
    }
}
