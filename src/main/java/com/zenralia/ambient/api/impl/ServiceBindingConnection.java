/*
 * Binding callbacks for a ServiceApi. On connect, it stores the interface, registers the API with
 * ApiExecutor so parked requests can run, and then calls onApiConnected on each client. On
 * disconnect, it tells the clients first, then unregisters and clears the interface.
 */
package com.zenralia.ambient.api.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenralia.ambient.common.api.ApiClient;

import java.util.HashSet;

final class ServiceBindingConnection implements ServiceConnection {
    final ServiceApi owner;

    ServiceBindingConnection(final ServiceApi owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder binder) {
        this.owner.service = this.owner.asInterface(binder);
        // Registering before clients are told lets requests queued for this API run as soon as
        // they are released.
        ApiExecutor.INSTANCE.registerClient(this.owner);
        for (final ApiClient client : (HashSet<ApiClient>) this.owner.clients) {
            client.onApiConnected(this.owner);
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName component) {
        for (final ApiClient client : (HashSet<ApiClient>) this.owner.clients) {
            client.onApiDisconnected(this.owner);
        }
        // Unregistering here makes the worker park any later requests for this API until it binds
        // again.
        ApiExecutor.INSTANCE.unregisterClient(this.owner);
        this.owner.service = null;
    }
}
