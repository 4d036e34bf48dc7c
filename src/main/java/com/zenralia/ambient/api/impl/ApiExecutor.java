/*
 * Process-wide executor with one worker thread for ApiRequests. execute() queues requests in
 * pendingRequests. The ExecutorWorker thread takes them and runs only those whose connection and
 * client are both registered, parking the rest in deferredRequests. registerClient and
 * registerCall move parked requests back when a new registration arrives. All mutating methods are
 * synchronized on the single instance.
 */
package com.zenralia.ambient.api.impl;

import android.util.Log;

import com.zenralia.ambient.common.api.ApiClient;
import com.zenralia.ambient.common.api.ApiConnection;
import com.zenralia.ambient.util.Checks;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public final class ApiExecutor implements Executor {
    public static final ApiExecutor INSTANCE;
    final LinkedBlockingQueue pendingRequests;
    final ConcurrentLinkedQueue deferredRequests;
    /**
     * Connections added by ServiceBindingConnection when their service binds and removed when it
     * disconnects.
     */
    final Set registeredClients;
    /**
     * Clients added from AmbientApiClientImpl.finishConnect; nothing in this class removes them.
     */
    final Set registeredCalls;
    private final Thread worker;

    private ApiExecutor() {
        pendingRequests = new LinkedBlockingQueue();
        deferredRequests = new ConcurrentLinkedQueue();
        registeredClients = Collections.newSetFromMap(new ConcurrentHashMap<ApiConnection, Boolean>());
        registeredCalls = Collections.newSetFromMap(new ConcurrentHashMap<ApiClient, Boolean>());
        // The worker starts inside the constructor, so it runs from class initialization onward.
        worker = new ExecutorWorker(this, "Ambient API Worker");
        worker.start();
    }

    @Override
    public final synchronized void execute(final Runnable r) {
        Checks.checkNotNull(r, "request");
        // Runnables that are not ApiRequests are dropped without running.
        if (r instanceof ApiRequest) {
            final ApiRequest request = (ApiRequest) r;
            // Capacity counts both queues. Example: 150 queued logs a warning and enqueues; 200
            // calls fail(), which gives the request status 8, and returns.
            final int queueSize = pendingRequests.size() + deferredRequests.size();
            if (queueSize >= 200) {
                Log.e("ApiExecutor", "Failed to enqueue API request; queue is full.");
                request.fail();
                return;
            } else if (queueSize >= 100) {
                Log.w("ApiExecutor", "Request queue size is " + queueSize + ", max is " + 200);
            }
            pendingRequests.add(request);
        }
    }

    public final synchronized void cancel(final Runnable r) {
        this.pendingRequests.remove(r);
        this.deferredRequests.remove(r);
    }

    public final synchronized void registerClient(final ApiConnection api) {
        // add() returns false for a repeat registration, so the deferred queue is rescanned only
        // for a new one.
        if (this.registeredClients.add(api)) {
            this.requeueDeferred();
        }
    }

    public final synchronized void registerCall(final ApiClient api) {
        if (this.registeredCalls.add(api)) {
            this.requeueDeferred();
        }
    }

    // Moves deferred requests whose api and client are both registered back to the run queue
    synchronized void requeueDeferred() {
        final LinkedList rejected = new LinkedList();
        // Drains the whole deferred queue; canceled requests are dropped here rather than kept.
        for (ApiRequest request = (ApiRequest) this.deferredRequests.poll(); request != null; request = (ApiRequest) this.deferredRequests.poll()) {
            if (!request.result.isCanceled()) {
                if (this.registeredClients.contains(request.client) && this.registeredCalls.contains(request.call)) {
                    this.pendingRequests.add(request);
                } else {
                    rejected.add(request);
                }
            }
        }
        // Rejected requests go back only after the drain, so the poll loop cannot meet them again
        // and spin.
        this.deferredRequests.addAll(rejected);
    }

    /**
     * Queued requests are left alone; the worker parks them when it next takes them.
     */
    public final synchronized void unregisterClient(final ApiConnection api) {
        this.registeredClients.remove(api);
    }

    static {
        INSTANCE = new ApiExecutor();
    }
}
