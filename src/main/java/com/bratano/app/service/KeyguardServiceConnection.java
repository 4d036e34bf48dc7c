/*
 * Tracks the binding to the system keyguard service. It stores the binder interface on
 * BluetoothConnections when connected and clears it on disconnect, so KeyguardUnlockTask skips the
 * call while the service is gone.
 */
package com.bratano.app.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.internal.policy.IKeyguardService;

class KeyguardServiceConnection implements ServiceConnection {
    final BluetoothConnections connections;

    KeyguardServiceConnection(final BluetoothConnections connections) {
        this.connections = connections;
    }

    public void onServiceConnected(ComponentName comp, IBinder binder) {
        connections.keyguardService = IKeyguardService.Stub.asInterface(binder);
    }
    public void onServiceDisconnected(ComponentName comp) {
        connections.keyguardService = null;
    }
}
