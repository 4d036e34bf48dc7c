/*
 * Asks the window service through reflection whether the device has a navigation bar. The other
 * methods store, clear or check this app's InAppcastingActivity as the value of one secure
 * setting. Enabling writes the component's short flattened name, and disabling writes null. The
 * check compares the stored string with that same short form, so the write and the check must use
 * one format.
 */
package com.bratano.app.agreements;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bratano.app.ui.InAppcastingActivity;

public class RecentsLongPressHelper {

	/**
	 * Key under Settings.Secure; writing it requires permission to change secure settings, and
	 * without it putString throws SecurityException.
	 */
	private static String settingKey = "recents_long_press_activity";

	public static boolean hasNavigationBar(Context ctx) {
		/* We need to use the service
		 * Using reflection to gain access to hasNavigationBar()
		 * Not all devices support this function
		 */
		try {
			Class cWindows = Class.forName("android.os.ServiceManager");

			java.lang.reflect.Method mGetService = cWindows.getMethod("getService", String.class);
			IBinder windowManagerService = (IBinder) mGetService.invoke(null, "window");

			Class cBackupManager = Class.forName("android.view.IWindowManager$Stub");
			java.lang.reflect.Method mAsInterface = cBackupManager.getMethod("asInterface", IBinder.class);
			Object serviceManager = mAsInterface.invoke(null, windowManagerService);

			Class cSM = serviceManager.getClass();
			java.lang.reflect.Method space = cSM.getMethod("hasNavigationBar");
			Object obj = space.invoke(serviceManager);
			// A non-Boolean result, null included, is read as no navigation bar.
			if (obj instanceof Boolean) {
				return (Boolean)	obj;
			} else {
				return false;
			}
		} catch (ReflectiveOperationException e) {
			Log.e("AndroidDeviceHelper", "Error invoking hasNavigationBar", e);
			return false;
		}
	}

	public static void enableLongPressActivity(Context ctx) {
		ComponentName c = new ComponentName(ctx.getPackageName(), InAppcastingActivity.class.getName());
		Settings.Secure.putString(ctx.getContentResolver(), settingKey, c.flattenToShortString());
	}

	public static void disableLongPressActivity(Context ctx) {
		Settings.Secure.putString(ctx.getContentResolver(), settingKey, null);
	}

	public static boolean isLongPressActivityEnabled(Context ctx) {
		ComponentName c = new ComponentName(ctx.getPackageName(), InAppcastingActivity.class.getName());
		String defaultActivity = Settings.Secure.getString(ctx.getContentResolver(), settingKey);
		// flattenToShortString never returns null, so an unset setting compares unequal and gives
		// false.
		return TextUtils.equals(c.flattenToShortString(), defaultActivity);
	}
}
