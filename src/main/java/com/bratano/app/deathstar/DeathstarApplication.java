/*
 * Runs once per process to set up shared services: crash reporting, the dependency graph, an event
 * bus reachable from anywhere, receivers for recents and keyguard-widget intents, and two
 * background services. Helpers and preferences inject themselves through getObjectGraph, so the
 * graph has to be built here before any of them runs.
 */
package com.bratano.app.deathstar;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.crashlytics.android.Crashlytics;
import com.bratano.app.InjectorModule;
import com.bratano.app.R;
import com.bratano.app.serversync.CoordinatorService;
import com.bratano.app.service.AppCastService;
import com.bratano.app.sync.MetricsTracker;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import dagger.ObjectGraph;
import io.fabric.sdk.android.Fabric;

public class DeathstarApplication extends Application {
    /**
     * Static and created once per process; ThreadEnforcer.ANY lets events be posted and
     * subscribers registered from any thread, not only the main one.
     */
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);
    public static Bus getBus() {
        return bus;
    }

    private final BroadcastReceiver actionReceiver = new RecentsReceiver(this);
    private final BroadcastReceiver keyguardWidgetReceiver = new KeyguardWidgetReceiver(this);
    MetricsTracker metricsTracker;

    private ObjectGraph objectGraph;
    private ObjectGraph overrideGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        final String versionMessage = "Starting build: " +
                getString(R.string.build_version) +
                " on https://sync.example, using protocol v2";

        objectGraph = ObjectGraph.create(new InjectorModule(this));
        // Checks that every binding in the graph can be resolved, so a missing provider fails at
        // startup rather than at first injection.
        objectGraph.validate();

        metricsTracker = objectGraph.get(MetricsTracker.class);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bratano.intent.LONG_PRESS");
        filter.addAction("com.bratano.intent.RECENTS_START");
        filter.addAction("com.bratano.intent.RECENTS_DISMISS");
        registerReceiver(actionReceiver, filter);
        final IntentFilter clfilter = new IntentFilter("android.intent.action.KEYGUARD_APPLICATION_WIDGET_LAUNCH_ACTION");
        // Only senders holding this permission can deliver the keyguard-widget broadcast; the null
        // handler runs the receiver on the main thread.
        registerReceiver(keyguardWidgetReceiver, clfilter, "android.permission.SET_KEYGUARD_APPLICATION_WIDGET", null);

        // Started after the graph is validated, so the services can inject from it.
        startService(new Intent(this, CoordinatorService.class));
        startService(new Intent(this, AppCastService.class));
    }

    // Returns the override graph when one is set, otherwise the application graph.
    public ObjectGraph getObjectGraph() {
        return (overrideGraph == null) ? objectGraph : overrideGraph;
    }
}
