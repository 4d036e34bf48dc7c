/*
 * One-shot binding to the core's client service, used by connect on newer cores.
 * onServiceConnected asks the service for a client token, stores it as the client's binder,
 * unbinds, and then continues with finishConnect.
 */
package com.zenralia.ambient.api.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zenralia.ambient.AmbientClientServiceStub;
import com.zenralia.ambient.IntegerResources;

import java.util.HashSet;

final class ClientServiceConnection implements ServiceConnection {
    final AmbientApiClientImpl client;
    final HashSet apiNames;

    ClientServiceConnection(final AmbientApiClientImpl client, final HashSet apiNames) {
        this.client = client;
        this.apiNames = apiNames;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        try {
            // Sends the SDK version integer resource, the package name, the union of API names and
            // the shared CLIENT_TOKEN; the returned binder becomes the client's.
            this.client.binder = AmbientClientServiceStub.asInterface(binder).createClientToken(this.client.appContext.getResources().getInteger(IntegerResources.ambientsdk_version), this.client.appContext.getPackageName(), (String[]) this.apiNames.toArray(new String[0]), AmbientApiClientImpl.CLIENT_TOKEN);
        } catch (RemoteException ex) {
            // On failure, code 16 is reported and finishConnect is skipped; the finally block
            // below still unbinds first.
            this.client.reportError(16);
            return;
        } finally {
            // Unbinds on both paths, so this connection serves a single exchange; finishConnect
            // runs only after the unbind.
            this.client.hostContext.unbindService(this);
        }
        this.client.finishConnect();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only logged; the connect sequence is not retried here.
        Log.w("AmbientApiClientImpl", "Disconnected while trying to create AmbientApiClient token.");
    }
}
