/*
 * Forwards requests for a NotificationIconManager to
 * InjectorModule.provideNotificationIconManager, presenting the module method to the injection
 * framework as a singleton Provider keyed by the class's fully qualified name.
 */
package com.bratano.app;

import com.bratano.app.sync.NotificationIconManager;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class NotificationIconManagerFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getNotificationIconManager();
    }

    public NotificationIconManagerFactory(InjectorModule injectorModule) {
        super("com.bratano.app.sync.NotificationIconManager", true, "com.bratano.app.InjectorModule", "provideNotificationIconManager");
        this.module = injectorModule;
        setLibrary(false);
    }

    /**
     * Returns the module's result unchanged; a null or an exception from the module passes
     * straight through.
     */
    public NotificationIconManager getNotificationIconManager() {
        return this.module.provideNotificationIconManager();
    }
}
