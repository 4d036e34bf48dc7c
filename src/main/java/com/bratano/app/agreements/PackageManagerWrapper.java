/*
 * Reaches the hidden package service through reflection. The constructor fetches the "package"
 * binder from ServiceManager and converts it with IPackageManager$Stub.asInterface. Each public
 * method then looks up one pre-launch check method by name on that object and invokes it. One
 * method sets a single component, and the other three add, remove or clear package names. Nothing
 * is returned, and every reflective failure, including an exception thrown by the service, is only
 * logged, so callers cannot tell whether a call took effect.
 */
package com.bratano.app.agreements;

import android.content.ComponentName;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class PackageManagerWrapper {
	/**
	 * Stays null if construction failed, and every method then throws NullPointerException at
	 * getClass, which none of the catches handle.
	 */
	private Object packageManager;
	
	public PackageManagerWrapper() {
		try {
			Class cWindows = Class.forName("android.os.ServiceManager");
			
			java.lang.reflect.Method mGetService = cWindows.getMethod("getService", String.class);
			// getService is static, hence the null receiver; the binder is passed to asInterface
			// without a check.
			IBinder packageService = (IBinder) mGetService.invoke(null, "package");

			Class cPackageManager = Class.forName("android.content.pm.IPackageManager$Stub");
			java.lang.reflect.Method mAsInterface = cPackageManager.getMethod("asInterface", IBinder.class);
			packageManager = mAsInterface.invoke(null, packageService);
		} catch (ClassNotFoundException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error class not found", e);
		} catch (NoSuchMethodException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error no such method", e);
		} catch (InvocationTargetException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error invocation target", e);
		} catch (IllegalAccessException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error illegal access", e);
		}
	}
	
	/**
	 * Passes component through unchanged, null included; whether null is accepted is up to the
	 * service.
	 */
	public void setPreLaunchCheckActivity(ComponentName component) {
		try {
			Class cpackageManager = packageManager.getClass();
			java.lang.reflect.Method mSetPreLaunchCheckActivity = cpackageManager.getMethod(
					"setPreLaunchCheckActivity",
					ComponentName.class);
			mSetPreLaunchCheckActivity.invoke(packageManager, component);
		} catch (NoSuchMethodException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error no such method", e);
		} catch (InvocationTargetException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error invocation target", e);
		} catch (IllegalAccessException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error illegal access", e);
		}
	}
	
	/**
	 * Looked up with no parameter types, so it matches only a no-argument
	 * clearPreLaunchCheckPackages.
	 */
	public void clearPreLaunchCheckPackages() {
		try {
			Class cpackageManager = packageManager.getClass();
			java.lang.reflect.Method mClearPreLaunchCheckPackages = cpackageManager.getMethod(
					"clearPreLaunchCheckPackages");
			mClearPreLaunchCheckPackages.invoke(packageManager);
		} catch (NoSuchMethodException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error no such method", e);
		} catch (InvocationTargetException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error invocation target", e);
		} catch (IllegalAccessException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error illegal access", e);
		}
	}
	
	/**
	 * pkg is passed unchanged; nothing here checks for duplicates or null, so their handling is
	 * left to the service.
	 */
	public void addPreLaunchCheckPackage(String pkg) {
		try {
			Class cpackageManager = packageManager.getClass();
			java.lang.reflect.Method mAddPreLaunchCheckPackage = cpackageManager.getMethod(
					"addPreLaunchCheckPackage", String.class);
			mAddPreLaunchCheckPackage.invoke(packageManager, pkg);
		} catch (NoSuchMethodException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error no such method", e);
		} catch (InvocationTargetException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error invocation target", e);
		} catch (IllegalAccessException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error illegal access", e);
		}
	}
	
	/**
	 * As with adding, removing a name that was never added is not checked here and is left to the
	 * service.
	 */
	public void removePreLaunchCheckPackage(String pkg) {
		try {
			Class cpackageManager = packageManager.getClass();
			java.lang.reflect.Method mRemovePreLaunchCheckPackage = cpackageManager.getMethod(
					"removePreLaunchCheckPackage", String.class);
			mRemovePreLaunchCheckPackage.invoke(packageManager, pkg);
		} catch (NoSuchMethodException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error no such method", e);
		} catch (InvocationTargetException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error invocation target", e);
		} catch (IllegalAccessException e) {
			Log.e("Nextbit.PackageManagerServiceWapper", "Error illegal access", e);
		}
	}
}
