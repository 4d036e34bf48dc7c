/*
 * ApiConnection backed by an Android service. The first connectClient starts and binds the service
 * described by createIntent. ServiceBindingConnection then fills service through asInterface and
 * tells every client it has connected. ServiceApiRequest reads service when a request runs.
 */
package com.zenralia.ambient.api.impl;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.zenralia.ambient.common.api.ApiCallback;
import com.zenralia.ambient.common.api.ApiClient;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ServiceApi extends PendingApiCall {
    /**
     * A HashSet, so a repeat call from the same client adds no entry, but that client still gets
     * onApiConnected again.
     */
    final HashSet clients;
    IInterface service;
    private final AtomicBoolean bound;
    private final ServiceConnection connection;

    @Override
    public void connectClient(final ApiClient client, final ApiCallback callback) {
        // Only the first client starts and binds the service. Later clients get onApiConnected
        // at once.
        final boolean first = this.clients.isEmpty();
        this.clients.add(client);
        if (first) {
            final Intent intent = this.createIntent();
            client.getContext().startService(intent);
            // Flag 1 is Context.BIND_AUTO_CREATE; when binding fails, only a warning is logged and
            // no client is told.
            this.bound.set(client.getContext().bindService(intent, connection, 1));
            if (!bound.get()) {
                Log.w("ServiceApi", "Failed to bind to service: " + intent.toString());
            }
        } else {
            // Only the emptiness of clients is checked, so this runs even while the first bind is
            // still pending.
            client.onApiConnected(this);
        }
    }

    public ServiceApi() {
        bound = new AtomicBoolean(false);
        clients = new HashSet();
        connection = new ServiceBindingConnection(this);
    }

    public abstract Intent createIntent();

    public abstract IInterface asInterface(final IBinder binder);
}
