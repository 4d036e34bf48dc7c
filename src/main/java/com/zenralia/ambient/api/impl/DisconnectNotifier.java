/*
 * Runs on the main thread after onApiDisconnected first fills pendingApis, and re-checks under the
 * client's lock that the set is still non-empty before walking connectionCallbacks.
 */
package com.zenralia.ambient.api.impl;

import java.util.Iterator;

final class DisconnectNotifier implements Runnable {
    final AmbientApiClientImpl client;

    DisconnectNotifier(final AmbientApiClientImpl client) {
        this.client = client;
    }

    @Override
    public final void run() {
        synchronized (this.client.lock) {
            if (!this.client.pendingApis.isEmpty()) {
                final Iterator iter = this.client.connectionCallbacks.iterator();
                while (iter.hasNext()) {
                    iter.next();
                }
            }
        }
    }
}
