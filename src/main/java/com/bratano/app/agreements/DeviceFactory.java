package com.bratano.app.agreements;

import android.graphics.Color;
import android.os.Build;

import com.bratano.DeviceRecord;
import com.bratano.app.shared.Device;
import com.bratano.util.digest.Digests;

public class DeviceFactory {
	
	public static Device createDevice(DeviceRecord key) {
		// Zero when the record has no color.
		int color = 0;
		if (key.hasColor()) {
			try {
				color = Color.parseColor(key.getColor());
			} catch (IllegalArgumentException e) {
				// An unparsable color yields null rather than a Device, so callers must handle
				// null.
				return null;
			}
		}
		// SHA-256 hex of the serial, 64 characters, compared with the record's device id to mark
		// the local device.
		String id = Digests.sha256Hex(Build.SERIAL.getBytes());
		boolean isMyDevice = id.equals(key.getDeviceId());
		return new Device(id, key.getName(), isMyDevice, key.getModel(), color, key.getStatus(), key.getLastSeen(),
				key.getOsVersion(), key.getAppCount());
	}
}
