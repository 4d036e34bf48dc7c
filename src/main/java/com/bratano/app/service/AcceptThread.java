/*
 * Accepts Bluetooth RFCOMM connections one at a time on a background thread, reads a single
 * length-delimited AppCastPullRecord from each, checks it against the local user and installed
 * package, and writes a one-byte result code back before closing the socket. The server socket is
 * opened in the constructor. run() loops while listening is true, and stopListening() ends the
 * loop by clearing the flag and closing the socket, which makes the blocked accept() throw. On
 * success it stores the package and a fresh sync id under the shared stateLock and requests a
 * sync, which SyncCompleteReceiver later matches to launch the app.
 */
package com.bratano.app.service;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.bratano.AppCastPullRecord;
import com.bratano.app.security.CryptoException;
import com.bratano.app.agreements.PackageUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.UUID;

/**
 * AcceptThread is a thread that is run while listening on a BluetoothServerSocket.
 * It handles incoming messages from clients on other devices.
 */
class AcceptThread extends Thread {
    private static final String TAG = "Skyward.BluetoothConnections";

    /**
     * Shared owner that supplies the adapter, wake locks, crypto, metrics and user store, plus the
     * pending-launch state guarded by stateLock.
     */
    final BluetoothConnections connections;
    private BluetoothServerSocket serverSocket;
    /**
     * False when the listen call failed, so run() returns at once without touching the null
     * socket.
     */
    private boolean listening;

    public AcceptThread(final BluetoothConnections connections) {
        super();

        this.connections = connections;

        BluetoothServerSocket tmp = null;

        // Create a new listening server socket
        try {
            // If listen fails, the IOException is logged and serverSocket stays null; the thread
            // can still be started but does nothing.
            tmp = connections.adapter.listenUsingInsecureRfcommWithServiceRecord(
                    BluetoothConnections.NAME_INSECURE, BluetoothConnections.serviceUuid);
        } catch (IOException e) {
            Log.e(TAG, "Insecure socket listen() failed", e);
        }
        serverSocket = tmp;
        if (serverSocket != null)
        { listening = true; }
        else { listening = false; }
    }

    public void run() {
        // Counts accept() failures over the thread's whole life and is never reset, so the first
        // three failures are silent and only the fourth onward is logged.
        int insecureSocketErrorCount = 0;

        // Listen to the server socket until stopped
        while (listening) {
            // This is a blocking call and will only return on a
            // successful connection or an exception
            BluetoothSocket insecureSocket = null;
            try {
                insecureSocket = serverSocket.accept();
            } catch (IOException e) {
                if (insecureSocketErrorCount > 2) {
                    Log.e(TAG, "Bluetooth Insecure socket accept() failed.", e);
                }
                insecureSocketErrorCount++;
            }
            // If a connection was accepted
            if (insecureSocket != null) {
                // One connection per pass: the finally closes the socket on every path, including
                // the continue below and any exception. The partial wake lock is taken with a 5000
                // ms timeout, so it lapses by itself on paths that never reach the release further
                // down.
                try {
                    // We wake the device
                    connections.wakeLock.acquire(5000);

                    final String msg = "BT client connected: "
                            + insecureSocket.getRemoteDevice().getAddress();

                    // Get the input stream from the socket
                    InputStream inStream = new BufferedInputStream(insecureSocket.getInputStream());
                    // Marking with Integer.MAX_VALUE keeps the mark valid however many bytes
                    // decrypt reads, so reset() can rewind to the first byte if decryption rejects
                    // the stream.
                    inStream.mark(Integer.MAX_VALUE);

                    // might decrypt and might not...
                    try {
                        // If decrypt throws IOException, the same bytes are re-read as a plain
                        // record. GeneralSecurityException or CryptoException instead abort this
                        // connection through the catch below.
                        inStream = connections.mCrypto.decrypt(inStream);
                    } catch (IOException swallow) {
                        inStream.reset();
                    }

                    // The sender writes the record length-delimited and keeps the socket open
                    // for the result byte, so read exactly one delimited record.
                    final AppCastPullRecord syncInfo = AppCastPullRecord
                            .parseDelimitedFrom(inStream);
                    // parseDelimitedFrom returns null when the stream ends before any byte. The
                    // continue skips the reply, but the finally still closes the socket.
                    if (syncInfo == null) {
                        continue;
                    }

                    final String parsedMsg = "AppSyncInfo successfully parsed: "
                            + syncInfo.getPackageName();

                    int result = validateSyncInfo(syncInfo);

                    final OutputStream outStream = insecureSocket.getOutputStream();
                    // write(int) sends only the low eight bits, so the codes 0, 1, 3 and 4 each
                    // travel as one byte, which the sender reads after writing its record.
                    outStream.write(result);

                    /*
                     * If we successfully received the message, then launch the
                     * app
                     */
                    if (result == BluetoothConnections.SYNC_SUCCESS) {
                        // Turn on the screen!
                        connections.screenWakeLock.acquire(10000 /*10 seconds*/);
                        // The partial lock is released only on success, since the screen lock just
                        // acquired keeps the device awake for its own 10 s.
                        if (connections.wakeLock.isHeld()) {
                            connections.wakeLock.release();
                        }

                        final String launchmsg = "Received from remote device that I "
                                + "should launch package "
                                + syncInfo.getPackageName();

                        connections.mMetricsTracker.trackAppcastReceived(syncInfo.getPackageName());

                        // set our state to wait for sync completed broadcast
                        synchronized (connections.stateLock) {
                            // Package and id are written together under stateLock, so
                            // SyncCompleteReceiver, which reads them under the same lock, never
                            // sees a new package paired with an old id. A later successful
                            // connection overwrites both, so only the latest request can launch.
                            connections.pendingPackage = syncInfo.getPackageName();
                            connections.syncId = UUID.randomUUID().toString();

                            // send appcast sync request
                            ServiceBroadcasts.sendSyncRequest(connections.appCastService,
                                                connections.syncId, null);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "protobuf parsing failed", e);
                } catch (GeneralSecurityException | CryptoException e) {
                    Log.e(TAG, "failed to decrypt", e);
                } finally {
                    try {
                        insecureSocket.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error closing socket");
                    }
                }
            } else {
                try {
                    // When accept() failed, the loop waits 50 ms before retrying so a persistently
                    // failing socket does not spin. An interrupt is only logged, and looping
                    // continues while listening stays true.
                    Thread.sleep(50, 0);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Thread interrupted");
                }
            }
        }
    }

    /**
     * Checks run in order and return the first failure: the registered user id must be non-null,
     * non-empty and equal to the sender's; the package must be installed; and the installed
     * version code must be at least the sender's. For example, local 12 against sender 15 gives 3,
     * while local 15 against sender 12 or 15 gives 0.
     */
    private int validateSyncInfo(AppCastPullRecord syncInfo) {
        final String currentUserId = connections.mUserDetailsStore.getRegisterUserId();
        if (currentUserId == null || currentUserId.isEmpty() ||
                !currentUserId.equals(syncInfo.getUserId())) {
            Log.e(TAG, "Our userId: " + currentUserId + " != sender userId: "
                    + syncInfo.getUserId());

            return BluetoothConnections.SYNC_BAD_USER;
        } else if (!PackageUtils.hasApplicationInfo(connections.appCastService, syncInfo.getPackageName())) {
            return BluetoothConnections.SYNC_CLIENT_APK_NO_LOCAL_APK;
        } else if (PackageUtils.getVersionCode(connections.appCastService,
                    syncInfo.getPackageName()) < syncInfo.getVersionCode()) {
            return BluetoothConnections.SYNC_CLIENT_APK_NEWER_THAN_SERVER_APK;
        }

        return BluetoothConnections.SYNC_SUCCESS;
    }

    /**
     * Meant to be called from another thread: closing the socket is what unblocks accept(), after
     * which the loop sees listening false and exits.
     */
    public void stopListening() {
        listening = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Server insecure socket close() failed");
        }
    }
}
