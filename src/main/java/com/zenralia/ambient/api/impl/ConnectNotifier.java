/*
 * Runs on the main thread after onApiConnected empties pendingApis, and re-checks emptiness under
 * the client's lock before walking connectionCallbacks, since an API may disconnect before the
 * post runs.
 */
package com.zenralia.ambient.api.impl;

import java.util.Iterator;

final class ConnectNotifier implements Runnable {
    final AmbientApiClientImpl client;

    ConnectNotifier(final AmbientApiClientImpl client) {
        this.client = client;
    }

    @Override
    public final void run() {
        synchronized (this.client.lock) {
            if (this.client.pendingApis.isEmpty()) {
                final Iterator iter = this.client.connectionCallbacks.iterator();
                while (iter.hasNext()) {
                    iter.next();
                }
            }
        }
    }
}
