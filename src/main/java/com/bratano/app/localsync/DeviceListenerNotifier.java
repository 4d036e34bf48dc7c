/*
 * Runnable that DeviceManager posts to the main looper. It calls onDevicesChanged on each
 * registered listener.
 */
package com.bratano.app.localsync;

import java.util.Iterator;

class DeviceListenerNotifier implements Runnable {

    final DeviceManager manager;

    DeviceListenerNotifier(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The iterator of a CopyOnWriteArrayList is a snapshot, so adding or removing listeners
        // during the loop does not disturb it.
        Iterator it = this.manager.listeners.iterator();
        while (it.hasNext()) {
            ((DeviceChangeListener)it.next()).onDevicesChanged();
        }
    }

}
