/*
 * Posted on the main handler after a launched app comes to the foreground, it asks the bound
 * keyguard service to dismiss the lock screen. It does nothing if the service is not connected and
 * only logs a failed remote call.
 */
package com.bratano.app.service;

import android.os.RemoteException;
import android.util.Log;

class KeyguardUnlockTask implements Runnable {
    private static final String TAG = "Skyward.BluetoothConnections";

    final SyncCompleteReceiver receiver;

    KeyguardUnlockTask(final SyncCompleteReceiver receiver) {
        this.receiver = receiver;
    }
    
    @Override
    public void run() {
        try {
            if (receiver.connections.keyguardService != null) {
                receiver.connections.keyguardService.dismiss(null, null);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Error calling keyguard service");
        }
    }
}
