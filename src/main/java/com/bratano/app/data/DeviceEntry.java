/*
 * Pairs a parsed device protobuf with the time in milliseconds its row was first stored.
 */
package com.bratano.app.data;

import com.bratano.DeviceInfo;

public final class DeviceEntry {
    public final DeviceInfo proto;
    public final long addTimeMs;

    DeviceEntry(DeviceInfo proto, long addTimeMs) {
        this.proto = proto;
        this.addTimeMs = addTimeMs;
    }
}
