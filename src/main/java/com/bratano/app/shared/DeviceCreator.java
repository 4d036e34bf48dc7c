/*
 * Rebuilds Device objects from a Parcel and allocates typed arrays for the platform's Parcelable
 * machinery; the untyped interface methods just delegate to the typed ones.
 */
package com.bratano.app.shared;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceCreator implements Parcelable.Creator {
    DeviceCreator() {
    }

    public Device[] newDeviceArray(int size) {
        return new Device[size];
    }

    public Device readDevice(Parcel parcel) {
        String deviceName = parcel.readString();
        String hashedIdentifier = parcel.readString();
        // Reads in writeToParcel's order; only 1 counts as the current device, and any other int
        // gives false.
        boolean isCurrentDevice = parcel.readInt() == 1;
        return new Device(deviceName, hashedIdentifier, isCurrentDevice, parcel.readString(), parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt());
    }

    public Object[] newArray(int size) {
        return newDeviceArray(size);
    }

    public Object createFromParcel(Parcel parcel) {
        return readDevice(parcel);
    }
}
