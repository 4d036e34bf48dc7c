/*
 * Sends one app cast request per handler message to a remote device over Bluetooth, on the looper
 * thread the handler was built with. A message of type 0 carries the request record as obj, and
 * the remote address and display name in its data bundle. The handler connects an RFCOMM socket to
 * the shared service UUID, writes the encrypted record and reads a one-byte reply. It hands that
 * result to the cast service and the metrics tracker, all taken from the shared connections
 * object.
 */
package com.bratano.app.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bratano.AppCastPullRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Sends app cast requests to remote devices over Bluetooth. */
class ClientMessageHandler extends Handler {
  final BluetoothConnections connections;

  public ClientMessageHandler(BluetoothConnections connections, Looper looper) {
    super(looper);

    this.connections = connections;
  }

  /**
   * Connects to the remote device, sends the encrypted request and reports the result.
   *
   * @param message handler message carrying the request and the remote address.
   */
  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      // Only message type 0 is handled; anything else is logged and dropped.
      case 0: {
        final AppCastPullRecord requestProto =
            (AppCastPullRecord) message.obj;
        final Bundle bundle = message.getData();
        final String remoteBluetoothAddress = bundle.getString("address");
        final String remoteDeviceId = bundle.getString("deviceName");

        // No request is sent, and no result reported, when the adapter is missing, no address was
        // given, or the address is this device's own adapter.
        if (connections.adapter != null && remoteBluetoothAddress != null &&
            !connections.adapter.getAddress().equals(remoteBluetoothAddress)) {
          Log.i("Nextbit.BluetoothConnections", "Connecting to BT: " + remoteBluetoothAddress);

          BluetoothDevice device = connections.adapter.getRemoteDevice(remoteBluetoothAddress);
          BluetoothSocket bluetoothSocket = null;
          OutputStream outputStream;
          InputStream inputStream;

          try {
            // Reported when no socket could be created.
            int protoResult = 1;

            bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(
                BluetoothConnections.serviceUuid);

            if (bluetoothSocket != null) {
              // Blocks this looper thread until the connection succeeds or throws.
              bluetoothSocket.connect();

              outputStream = bluetoothSocket.getOutputStream();
              final ByteArrayOutputStream protoBytes = new ByteArrayOutputStream();
              // Serialized into memory first so the complete record goes through a single encrypt
              // call before any bytes reach the socket.
              requestProto.writeDelimitedTo(protoBytes);

              outputStream.write(connections.mCrypto.encrypt(protoBytes.toByteArray()));
              outputStream.flush();

              inputStream = bluetoothSocket.getInputStream();
              // The reply is one byte, 0 to 255, or -1 if the peer closes the stream without
              // answering; that value is reported as the result.
              protoResult = inputStream.read();
            }
            connections.appCastService.showCastResult(
                protoResult, requestProto.getPackageName(), remoteDeviceId);
            connections.mMetricsTracker.trackAppCastResult(requestProto.getPackageName(), protoResult);

          } catch (IOException e) {
            // An IOException from any stage (socket creation, connect, write or read) is reported
            // as result 2.
            connections.appCastService.showCastResult(
            2, requestProto.getPackageName(), remoteDeviceId);
            connections.mMetricsTracker.trackAppCastResult(requestProto.getPackageName(), 2);

          } catch (Throwable e) {
            // Other failures (encryption included) are reported as result 1 and then rethrown,
            // unchecked, so the looper still sees the error after the result is recorded.
            connections.appCastService.showCastResult(
            1, requestProto.getPackageName(), remoteDeviceId);
            connections.mMetricsTracker.trackAppCastResult(requestProto.getPackageName(), 1);
            throw new RuntimeException(e);

          } finally {
            // Closing runs on every path; a close failure is only logged and does not change the
            // result already reported.
            try {
              if (bluetoothSocket != null) {
                bluetoothSocket.close();
              }
            } catch (IOException e) {
                Log.e("Nextbit.BluetoothConnections", "Exception in client bluetooth socket close()", e);
            }
          }
        }
      }
        break;

      default:
        Log.e("Nextbit.BluetoothConnections", "Unknown message type: " + message.what);
        break;
    }
  }
}
