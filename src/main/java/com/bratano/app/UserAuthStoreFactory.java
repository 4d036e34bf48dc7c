/*
 * Binds the UserDetailsStore type, not a type named UserAuthStore, to
 * InjectorModule.provideUserAuthStore. The key string follows the returned type, while the getter
 * and method name keep the UserAuthStore wording.
 */
package com.bratano.app;

import com.bratano.app.data.UserDetailsStore;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class UserAuthStoreFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getUserAuthStore();
    }

    public UserAuthStoreFactory(InjectorModule injectorModule) {
        super("com.bratano.app.data.UserDetailsStore", true, "com.bratano.app.InjectorModule", "provideUserAuthStore");
        this.module = injectorModule;
        setLibrary(false);
    }

    public UserDetailsStore getUserAuthStore() {
        return this.module.provideUserAuthStore();
    }
}
