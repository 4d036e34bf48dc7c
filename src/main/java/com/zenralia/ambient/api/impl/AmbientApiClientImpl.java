/*
 * Connects a set of API descriptors through one client object. connect() runs once: it checks the
 * core package's version and either uses a local Binder at once or binds to the core's client
 * service, whose ClientServiceConnection stores a token in binder and then calls finishConnect.
 * finishConnect registers this client with ApiExecutor, fills pendingApis with every descriptor's
 * API and asks each descriptor to connect. From then on, onApiConnected and onApiDisconnected move
 * APIs out of and into pendingApis under lock. They post ConnectNotifier to the main thread when
 * the set empties, and DisconnectNotifier when it first fills again.
 */
package com.zenralia.ambient.api.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.zenralia.ambient.common.ApiException;
import com.zenralia.ambient.common.VersionChecker;
import com.zenralia.ambient.common.api.ApiClient;
import com.zenralia.ambient.common.api.ApiConnection;
import com.zenralia.ambient.common.api.ApiDescriptor;
import com.zenralia.ambient.common.api.Cancelable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AmbientApiClientImpl extends ApiClient {
    final Context appContext;
    final Context hostContext;
    /**
     * Package-private so ConnectNotifier and DisconnectNotifier can walk it while holding lock.
     */
    final Set connectionCallbacks;
    private final Set apis;
    private final Set optionalApis;
    private final Set listeners;
    /**
     * Starts as null; whenever a latch is stored here, onApiConnected counts it down each time
     * pendingApis becomes empty.
     */
    private final AtomicReference disconnectLatch;
    private final AtomicBoolean started;
    /**
     * Guards pendingApis; the notifiers take the same monitor when they re-check it on the main
     * thread.
     */
    final Object lock = new Object();
    /**
     * APIs not yet connected; an empty set after finishConnect means every API is up.
     */
    final Set pendingApis = new HashSet();
    /**
     * Null until connect (older core) or ClientServiceConnection (newer core) assigns it;
     * getBinder returns it as is.
     */
    IBinder binder;
    /**
     * One token shared by every instance in the process and passed to createClientToken.
     */
    static final Binder CLIENT_TOKEN = new Binder();

    public AmbientApiClientImpl(final Context ctx, final Set apis,
                                final Set apiCallbacks, final Set optionalApis) {
        // apiCallbacks and optionalApis must be non-null too, because addAll below throws
        // NullPointerException on a null argument.
        if (ctx == null || apis == null) {
            throw new IllegalArgumentException("Neither ctx nor apis may be null");
        }
        if (apis.isEmpty()) {
            throw new IllegalArgumentException("Must specify at least one API to connect to");
        }
        hostContext = ctx;
        appContext = ctx.getApplicationContext();
        // Copies the caller's sets, so later changes to them do not affect this client.
        this.apis = new HashSet();
        connectionCallbacks = new HashSet();
        this.optionalApis = new HashSet();
        // Concurrent set because ApiRequest constructors add listeners on the caller's thread
        // while run() removes them on the executor worker thread.
        listeners = Collections.newSetFromMap(new ConcurrentHashMap());
        this.apis.addAll(apis);
        connectionCallbacks.addAll(apiCallbacks);
        this.optionalApis.addAll(optionalApis);
        disconnectLatch = new AtomicReference(null);
        started = new AtomicBoolean(false);
    }

    @Override
    public final void connect() {
        // Only the first call passes, even across threads; the flag is never cleared in this
        // class, so later calls do nothing.
        if (started.compareAndSet(false, true)) {
            switch (VersionChecker.checkVersionCompatibility(appContext)) {
                // After reporting code 1, connect still goes on with the steps below.
                case 1:
                    reportError(1);
                    break;
            }
            // Union of the names of every descriptor's API, with duplicates collapsed; it is sent
            // to the client service as a String array.
            final HashSet apiNames = new HashSet();
            Iterator iter = apis.iterator();
            while (iter.hasNext()) {
                final ApiDescriptor api = (ApiDescriptor) iter.next();
                apiNames.addAll(api.getApi().getApiNames());
            }
            // Stays -1 if the package lookup throws, which sends the code into the older-core
            // branch below.
            int clientServiceVersion = -1;
            try {
                clientServiceVersion = appContext.getPackageManager().getPackageInfo("com.zenralia.ambient.core", 0).versionCode;
            } catch (final PackageManager.NameNotFoundException ignored) {
                // Not possible; VersionChecker returned without error
                Log.wtf("AmbientApiClientImpl", "We got here but checkVersionCompatibility passed... wtf");
            }
            // Example: versionCode 1020199 or the fallback -1 gives a local Binder and runs
            // finishConnect at once on this thread; 1020200 or higher binds, and finishConnect
            // runs later from onServiceConnected.
            if (clientServiceVersion < 1020200) {
                // Older core: use a local binder instead of a token from the client service
                binder = new Binder();
                finishConnect();
            } else {
                final ClientServiceConnection conn = new ClientServiceConnection(this, apiNames);
                // ServiceConnection callbacks arrive on the main thread, so in this branch
                // finishConnect runs there after connect has returned.
                hostContext.bindService(new Intent()
                        .setClassName("com.zenralia.ambient.core", "com.zenralia.ambient.core.AmbientClientService"), conn, Context.BIND_AUTO_CREATE);
            }
        }
    }

    final void finishConnect() {
        // Registering this client lets requests already parked for it be released once their API
        // connection registers too.
        ApiExecutor.INSTANCE.registerCall(this);
        // pendingApis is filled before any descriptor connects, so an API that reports back
        // synchronously (as a later ServiceApi client does) finds itself in the set and is
        // removed, instead of being added afterwards and left pending.
        synchronized (lock) {
            pendingApis.clear();
            final Iterator iter = apis.iterator();
            while (iter.hasNext()) {
                pendingApis.add(((ApiDescriptor) iter.next()).getApi());
            }
        }
        // Runs outside lock; each connect may call back into onApiConnected, which takes lock
        // itself.
        final Iterator iter = apis.iterator();
        while (iter.hasNext()) {
            final ApiDescriptor api = (ApiDescriptor) iter.next();
            api.connect(this);
        }
    }

    void reportError(final int code) {
        final ApiException ex = new ApiException(code, null);
        final Iterator iter = optionalApis.iterator();
        while (iter.hasNext()) {
            iter.next();
        }
    }

    @Override
    public final void addListener(final Cancelable listener) {
        listeners.add(listener);
    }

    @Override
    public final void removeListener(final Cancelable listener) {
        listeners.remove(listener);
    }

    @Override
    public final IBinder getBinder() {
        return binder;
    }

    @Override
    public final Context getContext() {
        return appContext;
    }

    @Override
    public final void onApiConnected(final ApiConnection api) {
        // When the last pending API connects, posts the notifier and releases any latch stored
        // in disconnectLatch.
        synchronized (lock) {
            pendingApis.remove(api);
            if (pendingApis.isEmpty()) {
                // Posting to the main looper runs the notifier there whatever thread this is; the
                // notifier re-checks the set, since it may change before the post runs.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ConnectNotifier(this));
                final CountDownLatch latch = (CountDownLatch) disconnectLatch.get();
                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    }

    @Override
    public final void onApiDisconnected(final ApiConnection api) {
        // Posts DisconnectNotifier only on the empty to non-empty transition. Adding an API already
        // pending changes nothing.
        synchronized (lock) {
            // Checking before adding means only the empty-to-non-empty step posts a notifier.
            if (pendingApis.isEmpty()) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new DisconnectNotifier(this));
            }
            pendingApis.add(api);
        }
    }
}
