/*
 * Keeps the Bluetooth listening thread in step with the adapter's power state. On each adapter
 * state-change broadcast it reads the new state. When the adapter reaches STATE_ON it starts an
 * AcceptThread and stores it in the shared connections object. When the adapter starts turning off
 * it stops that stored thread and clears the field.
 */
package com.bratano.app.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/** Recreates the BT server after the Bluetooth adapter gets turned off/on. */
class BluetoothStateReceiver extends BroadcastReceiver {
  /**
   * Shared holder whose acceptThread field is both read and replaced by this receiver.
   */
  final BluetoothConnections connections;

  BluetoothStateReceiver(BluetoothConnections connections) {
    this.connections = connections;
  }


  /**
   * Converts Bluetooth state into a human readable string.
   *
   * @param state bluetooth state enum.
   *
   * @return Human readable bluetooth state name.
   */
  private String stateName(int state) {
    // Only the four adapter power states get names; any other int maps to UNKNOWN STATE.
    String stateName;

    switch (state) {
      case BluetoothAdapter.STATE_OFF:
        stateName = "STATE_OFF";
        break;
      case BluetoothAdapter.STATE_ON:
        stateName = "STATE_ON";
        break;
      case BluetoothAdapter.STATE_TURNING_OFF:
        stateName = "STATE_TURNING_OFF";
        break;
      case BluetoothAdapter.STATE_TURNING_ON:
        stateName = "STATE_TURNING_ON";
        break;
      default:
        stateName = "UNKNOWN STATE";
        break;
    }

    return stateName;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();

    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
      final Bundle bundle = intent.getExtras();
      final int state = bundle.getInt(BluetoothAdapter.EXTRA_STATE);
      final int previousState = bundle.getInt(BluetoothAdapter.EXTRA_PREVIOUS_STATE);

      String.format("Previous BT State: '%s'; Current BT State: '%s'.",
          stateName(previousState), stateName(state));

      // Only STATE_ON and STATE_TURNING_OFF change anything; STATE_OFF and STATE_TURNING_ON arrive
      // and are ignored.
      if (state == BluetoothAdapter.STATE_ON) {
        // The null check keeps a single listener: a thread already stored is left running rather
        // than replaced, and an error is logged.
        if (connections.acceptThread == null) {
          connections.acceptThread = new AcceptThread(connections);
          connections.acceptThread.start();
        } else {
          Log.e("Nextbit.BluetoothConnections", "Bluetooth listener already running when BT turned on.");
        }
      } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
        // Acting on TURNING_OFF stops the listener before the adapter is fully off, and nulling
        // the field lets the next STATE_ON start a new thread.
        if (connections.acceptThread != null) {
          connections.acceptThread.stopListening();
          connections.acceptThread = null;
        } else {
          Log.i("Nextbit.BluetoothConnections", "Bluetooth listener thread missing when BT turned off.");
        }
      }
    }
  }
}
