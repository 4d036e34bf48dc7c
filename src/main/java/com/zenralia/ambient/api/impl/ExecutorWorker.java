package com.zenralia.ambient.api.impl;

import android.util.Log;

/**
 * Takes one request at a time, so requests never run concurrently with each other.
 */
final class ExecutorWorker extends Thread {
    final ApiExecutor executor;

    ExecutorWorker(final ApiExecutor executor, final String name) {
        super(name);
        this.executor = executor;
    }

    @Override
    public final void run() {
        while (true) {
            try {
                final ApiRequest request = (ApiRequest) this.executor.pendingRequests.take();
                // Canceled requests are dropped. Requests that can't run yet are parked in
                // deferredRequests and re-scanned at once, so a registration made since the check
                // above still releases them; otherwise they wait for the next registration.
                if (!request.result.isCanceled()) {
                    if (this.executor.registeredClients.contains(request.client) && this.executor.registeredCalls.contains(request.call)) {
                        request.run();
                    } else {
                        this.executor.deferredRequests.add(request);
                        this.executor.requeueDeferred();
                    }
                }
            } catch (InterruptedException e) {
                // The interrupt is logged and the loop continues, so an interrupt never ends this
                // thread.
                Log.w("ApiExecutor", "Worker thread interrupted while waiting for work", e);
            }
        }
    }
}
