/*
 * Registers a singleton-flagged binding for MetricsTracker whose get() delegates to
 * InjectorModule.provideMetricsTracker. The module instance is fixed at construction and held for
 * the factory's whole life.
 */
package com.bratano.app;

import com.bratano.app.sync.MetricsTracker;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class MetricsTrackerFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getMetricsTracker();
    }

    public MetricsTrackerFactory(InjectorModule injectorModule) {
        super("com.bratano.app.sync.MetricsTracker", true, "com.bratano.app.InjectorModule", "provideMetricsTracker");
        this.module = injectorModule;
        setLibrary(false);
    }

    public MetricsTracker getMetricsTracker() {
        return this.module.provideMetricsTracker();
    }
}
