/*
 * Callback interface that DeviceManager calls on the main thread after its cached device list
 * changes.
 */
package com.bratano.app.localsync;

public interface DeviceChangeListener {

    void onDevicesChanged();

}
