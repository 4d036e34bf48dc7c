package com.bratano.app.data;

import com.bratano.DeviceProto;

/**
 * Holds a device together with its stored add time, in milliseconds since the epoch.
 */
public final class DeviceEntry {
    public final DeviceProto proto;
    public final long addTimeMs;

    DeviceEntry(DeviceProto proto, long addTimeMs) {
        this.proto = proto;
        this.addTimeMs = addTimeMs;
    }
}
