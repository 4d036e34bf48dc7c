/*
 * Fetches the account's device list off the main thread through the booter's authorization
 * handler, passes that list to the booter's device manager, and yields its entry count; a null
 * list or an AppException, which is only logged, leaves the result null.
 */
package com.bratano.app.serversync;

import android.os.AsyncTask;
import android.util.Log;

import com.bratano.DeviceList;
import com.bratano.app.deathstar.AppException;

class DeviceCountTask extends AsyncTask<Void, Void, Integer> {
  final FirstStageBooter booter;

  DeviceCountTask(FirstStageBooter booter) {
    this.booter = booter;
  }

  @Override
  protected Integer doInBackground(Void... params) {

    Integer deviceCount = null;
    try {
      DeviceList deviceList = booter.authorizationHandler.listDevices();
      if (deviceList != null && deviceList.getDeviceInfoCount() >= 0) {
        deviceCount = deviceList.getDeviceInfoCount();
        booter.mDeviceManager.onDeviceListReceived(deviceList);
      }
    } catch (AppException e) {
      Log.i("Nextbit.FirstStageBoot", "Could not get devices count for this account", e);
    }

    return deviceCount;
  }
}
