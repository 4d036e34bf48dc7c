/*
 * Builds a Device from a DeviceInfo record, parsing its optional color string and marking the
 * record as this handset when its id equals the SHA-256 hex of the local build serial.
 */
package com.bratano.app.agreements;

import android.graphics.Color;
import android.os.Build;

import com.bratano.DeviceInfo;
import com.bratano.app.shared.Device;
import com.bratano.util.DigestUtils;

public class DeviceFactory {
	
	public static Device createDevice(DeviceInfo key) {
		// 0 is used when no color is set, while an unparseable color string makes the method
		// return null instead of a Device.
		int color = 0;
		if (key.hasDeviceColor()) {
			try {
				color = Color.parseColor(key.getDeviceColor());
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		String id = DigestUtils.sha256Hex(Build.SERIAL.getBytes());
		boolean isMyDevice = id.equals(key.getAbstractDeviceId());
		// The identifier is the device's client id, the author id its change lists carry.
		return new Device(key.getAbstractDeviceId(), key.getAccountId(), isMyDevice, key.getModelName(), color, key.getBluetoothAddress(), key.getWiFiMAC(),
				key.getAvailableProtocols(), key.getSmallestHorizontalWidthDp());
	}
}
