/*
 * Holds one device's identity, display details and connection data, and moves them between
 * components as a Parcelable. writeToParcel writes the nine fields in a fixed order, and the
 * companion creator reads them back in that same order, so the two must change together. equals
 * and hashCode both cover all nine fields. The smallest width in dp decides the size class that
 * getDeviceType returns.
 */
package com.bratano.app.shared;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

public class Device implements Parcelable {
    /**
     * Creator the platform uses to rebuild Device objects written by writeToParcel.
     */
    public static final Creator CREATOR = new DeviceCreator();
    private int availableProtocols;
    private String bluetoothAddress;
    private int color;
    private String deviceName;
    private String hashedIdentifier;
    private boolean isCurrentDevice;
    private String modelName;
    private int smallestWidthDp;
    private String wifiMacAddress;

    public Device(String deviceName, String hashedIdentifier, boolean isCurrentDevice, String modelName, int color, String bluetoothAddress, String wifiMacAddress, int availableProtocols, int smallestWidthDp) {
        this.deviceName = deviceName;
        this.hashedIdentifier = hashedIdentifier;
        this.isCurrentDevice = isCurrentDevice;
        this.modelName = modelName;
        this.color = color;
        this.bluetoothAddress = bluetoothAddress;
        this.wifiMacAddress = wifiMacAddress;
        this.availableProtocols = availableProtocols;
        this.smallestWidthDp = smallestWidthDp;
    }

    /**
     * Copies every field; the strings are immutable, so sharing their references is enough.
     */
    public Device(Device other) {
        deviceName = other.deviceName;
        hashedIdentifier = other.hashedIdentifier;
        isCurrentDevice = other.isCurrentDevice;
        modelName = other.modelName;
        color = other.color;
        bluetoothAddress = other.bluetoothAddress;
        wifiMacAddress = other.wifiMacAddress;
        availableProtocols = other.availableProtocols;
        smallestWidthDp = other.smallestWidthDp;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The boolean is written as int 1 or 0, because the creator reads it back with readInt and
        // compares the value to 1.
        int currentDeviceFlag = 1;
        parcel.writeString(deviceName);
        parcel.writeString(hashedIdentifier);
        if (!isCurrentDevice) {
            currentDeviceFlag = 0;
        }
        parcel.writeInt(currentDeviceFlag);
        parcel.writeString(modelName);
        parcel.writeInt(color);
        parcel.writeString(bluetoothAddress);
        parcel.writeString(wifiMacAddress);
        parcel.writeInt(availableProtocols);
        parcel.writeInt(smallestWidthDp);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class match, so an instance of a subclass never equals a plain Device.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Device other = (Device) obj;
        // TextUtils.equals treats two nulls as equal, so devices with missing strings in the same
        // places still match.
        if (TextUtils.equals(other.deviceName, deviceName) && TextUtils.equals(other.hashedIdentifier, hashedIdentifier) && other.isCurrentDevice == isCurrentDevice && TextUtils.equals(other.modelName, modelName) && other.color == color && TextUtils.equals(other.bluetoothAddress, bluetoothAddress) && TextUtils.equals(other.wifiMacAddress, wifiMacAddress) && other.availableProtocols == availableProtocols && other.smallestWidthDp == smallestWidthDp) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        int part;
        int wifiHash = 0;
        // Standard 31-multiplier hash over the same fields in constructor order, with a null
        // string counted as 0 and the flag as 1 or 0, which keeps it consistent with equals.
        int result = ((deviceName != null ? deviceName.hashCode() : 0) * 31 + (hashedIdentifier != null ? hashedIdentifier.hashCode() : 0)) * 31;
        if (isCurrentDevice) {
            part = 1;
        } else {
            part = 0;
        }
        part = ((result + part) * 31) + (modelName != null ? modelName.hashCode() : 0);
        int value = color;
        result = ((part * 31) + value) * 31;
        if (bluetoothAddress != null) {
            part = bluetoothAddress.hashCode();
        } else {
            part = 0;
        }
        result += part;
        part = result * 31;
        if (wifiMacAddress != null) {
            wifiHash = wifiMacAddress.hashCode();
        }
        result = (((part + wifiHash) * 31) + availableProtocols) * 31;
        value = smallestWidthDp;
        return result + value;
    }

    public String toString() {
        // Neither the device name nor the hashed identifier's value is printed; the identifier
        // appears only as a fixed label.
        return new StringBuilder("Device is: HashedIdentifier: (sha256 hash) ").append(" IsCurrentDevice: ").append(isCurrentDevice).append(" ModelName: ").append(modelName).append(" Device Color ").append(color).append("Bluetooth Address: ").append(bluetoothAddress).append(" Wifi Mac Address ").append(wifiMacAddress).append(" Available Communication Protocols ").append(availableProtocols).append(" Smallest Width in dp ").append(smallestWidthDp).toString();
    }

    public String getHashedIdentifier() {
        return hashedIdentifier;
    }

    public boolean isCurrentDevice() {
        return isCurrentDevice;
    }

    public String getModelName() {
        return modelName;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public int getColor() {
        return color;
    }

    public DeviceType getDeviceType() {
        return deviceTypeForWidth(smallestWidthDp);
    }

    /**
     * Thresholds in dp: 0 or less is UNKNOWN and logged, 1 to 479 is PHONE, 480 to 599 is
     * LARGE_PHONE, and 600 and up is TABLET. For example, 411 gives PHONE and 600 gives TABLET.
     */
    private DeviceType deviceTypeForWidth(int width) {
        if (width <= 0) {
            Log.e("Nextbit.Device", "smallest Width is <= zero, returning value DeviceType.UNKNOWN");
            return DeviceType.UNKNOWN;
        } else if (width < 480) {
            return DeviceType.PHONE;
        } else {
            if (width < 600) {
                return DeviceType.LARGE_PHONE;
            }
            return DeviceType.TABLET;
        }
    }
}
