/*
 * Caches the device store's entries as pairs of Device and add time in milliseconds, and tells
 * listeners when the cache changes. reloadDevices reads the store and swaps in the new list only
 * if it differs entry by entry, while clearDevices empties the cache. Both notify by posting to
 * the main looper, so listeners run on the main thread. onDeviceListReceived hands non-empty
 * incoming lists to an AsyncTask that saves them and then reloads.
 */
package com.bratano.app.localsync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.bratano.DeviceList;
import com.bratano.app.agreements.DeviceFactory;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.DeviceEntry;
import com.bratano.app.data.SyncException;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.shared.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

public class DeviceManager {

    /**
     * Each element is a Pair of a Device and its Long add time.
     */
    private final List devices;

    final CopyOnWriteArrayList listeners;

    @Inject DatabaseHelper mDatabaseHelper;
    /**
     * Guards every read and write of devices except the one in hasAtMostOneDevice.
     */
    private final Object lock;

    public DeviceManager(Context context) {
        lock = new Object();
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);
        listeners = new CopyOnWriteArrayList();
        devices = new ArrayList();
        // Needs mDatabaseHelper, so it must come after injection. It posts a notification if the
        // store already holds devices.
        reloadDevices();
    }

    public void reset() {
        clearDevices();
    }

    public void clearDevices() {
        synchronized (lock) {
            // Skips the notification when the cache is already empty.
            if (devices.size() != 0) {
                devices.clear();
                notifyListenersAsync();
            }
        }
    }

    public Device[] getDevices() {
        Device[] ret;
        synchronized (lock) {
            if (devices.size() == 0) {
                ret = new Device[0];
            } else {
                ret = new Device[devices.size()];
                for (int i = 0; i < devices.size(); i++) {
                    // Builds a new Device from each cached one through Device's constructor,
                    // instead of returning the cached objects.
                    ret[i] = new Device(((Device) ((Pair) devices.get(i)).first));
                }
            }
        }
        return ret;
    }

    public List getDeviceList() {
        List deviceList;
        synchronized (lock) {
            // The new list shares its Pair and Device objects with the cache; only the list itself
            // is separate.
            deviceList = new ArrayList(devices);
        }
        return deviceList;
    }

    /**
     * Returns the cached Device object itself, unlike getDevices, or null if no hashed identifier
     * matches.
     */
    public Device findDevice(String hashedIdentifier) {
        synchronized (lock) {
            for(Object object : this.devices) {
                Pair pair = (Pair)object;
                Device d = (Device)pair.first;
                if (d.getHashedIdentifier().equals(hashedIdentifier)) return d;
            }
            return null;
        }
    }

    public void addListener(DeviceChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DeviceChangeListener listener) {
        listeners.remove(listener);
    }

    public void onDeviceListReceived(DeviceList deviceList) {
        if (deviceList != null) {
            List deviceInfos = deviceList.getDeviceInfoList();
            if (deviceInfos != null && deviceInfos.size() != 0) {
                // A null or empty list is ignored, so receiving one never clears the stored
                // devices.
                new DeviceInfoSaveTask(this, deviceInfos).execute(new Void[0]);
            }
        }
    }

    public boolean hasAtMostOneDevice() {
        // Returns true with zero devices and false with two or more. With exactly one, it returns
        // true only if that device is the current one.
        return devices.size() > 1 ? false : devices.size() == 0 ? true : ((Device)((Pair)devices.get(0)).first).isCurrentDevice();
    }

    final void reloadDevices() {
        List entries;
        try {
            // The store is read outside the lock; only the comparison and the swap hold it.
            entries = mDatabaseHelper.getDeviceStore().loadDeviceEntries();
        } catch (SyncException exception) {
            Log.e("Nextbit.DeviceManager", "Failed", exception);
            // On a load failure the cache stays as it was and no listener is notified.
            return;
        }
        List tmp_devices = new ArrayList();
        for(Object object : entries) {
            DeviceEntry dbItem = (DeviceEntry) object;
            Device device = DeviceFactory.createDevice(dbItem.proto);
            tmp_devices.add(Pair.create(device, Long.valueOf(dbItem.addTimeMs)));
        }
        synchronized (lock) {
            boolean different = true;
            // Comparison is by position, so the same devices in a different order count as
            // different. For example, cached [A at 100] and loaded [A at 200] differ in add time,
            // so the cache is replaced and listeners are notified.
            if (devices.size() == tmp_devices.size()) {
                different = false;
                for (int i = 0; i<devices.size(); i++) {
                    Pair existing = (Pair)devices.get(i);
                    Pair received = (Pair)tmp_devices.get(i);
                    if (!((Device)existing.first).equals(received.first) ||
                            !((Long)existing.second).equals(received.second)) {
                        different = true;
                        break;
                    }
                }
            }
            if (different) {
                devices.clear();
                devices.addAll(tmp_devices);
                notifyListenersAsync();
            }
        }
    }

    private void notifyListenersAsync() {
        new Handler(Looper.getMainLooper()).post(new DeviceListenerNotifier(this));
    }
}
