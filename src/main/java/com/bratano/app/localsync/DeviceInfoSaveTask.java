/*
 * AsyncTask that writes a received device list to the device store off the main thread, then
 * reloads DeviceManager's cache, which notifies listeners only if the cache changed.
 */
package com.bratano.app.localsync;

import android.os.AsyncTask;
import android.util.Log;

import com.bratano.app.data.SyncException;

import java.util.List;

class DeviceInfoSaveTask extends AsyncTask<Void, Void, Void> {

    final DeviceManager manager;
    private final List devices;

    DeviceInfoSaveTask(DeviceManager manager, List devices) {
        this.manager = manager;
        this.devices = devices;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveDevices(params);
    }

    protected Void saveDevices(Void... ignored) {
        try {
            manager.mDatabaseHelper.getDeviceStore().saveDevices(this.devices);
        } catch (SyncException exception) {
            Log.e("Nextbit.DeviceManager", "Unable to write DeviceInfo to database", exception);
        }

        // The reload runs even when the save failed, so the cache reflects whatever the store
        // still holds.
        manager.reloadDevices();

        return null;
    }

}
