/*
 * Reaches the platform's hidden backup service through reflection. The constructor fetches the
 * "backup" binder from ServiceManager and wraps it with IBackupManager$Stub.asInterface. The two
 * methods then look up the noninteractive full backup or full restore call by name on that object
 * and invoke it. Both methods read the object the constructor stored, so construction must have
 * succeeded first. Every reflective failure is logged under one tag rather than thrown.
 */
package com.bratano.app.agreements;

import android.app.backup.IFullBackupRestoreObserver;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class BackupManagerWrapper {
	/**
	 * Holds the interface object returned by asInterface; it stays null if any step in the
	 * constructor throws, and it is package-visible rather than private.
	 */
	Object backupManager;
	
	public BackupManagerWrapper() {
		try {
			Class cWindows = Class.forName("android.os.ServiceManager");
			
			java.lang.reflect.Method mGetService = cWindows.getMethod("getService", String.class);
			// getService is static, so null is passed as the receiver; the binder it returns goes
			// to asInterface without a null check.
			IBinder backupService = (IBinder) mGetService.invoke(null, "backup");

			Class cBackupManager = Class.forName("android.app.backup.IBackupManager$Stub");
			java.lang.reflect.Method mAsInterface = cBackupManager.getMethod("asInterface", IBinder.class);
			// asInterface wraps the raw binder in the service interface, whose methods are later
			// found by name on this object's runtime class.
			backupManager = mAsInterface.invoke(null, backupService);
		} catch (ClassNotFoundException e) {
			// Every catch here only logs, so a failed lookup still yields a wrapper, one whose
			// backupManager is null.
			Log.e("Nextbit.BackupManagerServiceWrapper", "Error class not found", e);
		} catch (NoSuchMethodException e) {
			Log.e("Nextbit.BackupManagerServiceWrapper", "Error no such method", e);
		} catch (InvocationTargetException e) {
			Log.e("Nextbit.BackupManagerServiceWrapper", "Error invocation target", e);
		} catch (IllegalAccessException e) {
			Log.e("Nextbit.BackupManagerServiceWrapper", "Error illegal access", e);
		}
	}
	
	/**
	 * Returns false when a reflective error or the service's own exception is logged, so the
	 * caller can report the failure. A null backupManager throws NullPointerException, which is not
	 * caught.
	 */
	public boolean fullBackup(
			ParcelFileDescriptor fd,
			String[] packageNames,
			String currentPassword,
			String encryptionPassword,
			boolean allApps,
			boolean includeShared,
			IFullBackupRestoreObserver callback) {
		try {
			// The method is looked up again on each call, so a platform without this exact
			// signature fails here with NoSuchMethodException rather than when the class loads.
			Class cBackupManager = backupManager.getClass();
			java.lang.reflect.Method mBackup = cBackupManager.getMethod(
					"fullBackupNoninteractive",
					ParcelFileDescriptor.class,
					String[].class,
					String.class,
					String.class,
					boolean.class,
					boolean.class,
					IFullBackupRestoreObserver.class);
			// allApps and includeShared are boxed to Boolean for invoke, which unboxes them to
			// match the boolean.class parameter types.
			mBackup.invoke(
					backupManager,
					fd,
					packageNames,
					currentPassword,
					encryptionPassword,
					allApps,
					includeShared,
					callback);
			// true means only that the call returned without an exception; it says nothing about
			// what the backup wrote to fd.
			return true;
		} catch (NoSuchMethodException e) {
			Log.e("Nextbit.BackupManagerServiceWrapper", "Error no such method", e);
		} catch (InvocationTargetException e) {
			Log.e("Nextbit.BackupManagerServiceWrapper", "Error invocation target", e);
		} catch (IllegalAccessException e) {
			Log.e("Nextbit.BackupManagerServiceWrapper", "Error illegal access", e);
		}
		return false;
	}

	/**
	 * Same contract as fullBackup: errors are logged and return false, and a null backupManager
	 * throws NullPointerException.
	 */
	public boolean fullRestore(
			ParcelFileDescriptor fd,
			boolean allApps,
			IFullBackupRestoreObserver callback) {
		try {
			Class cBackupManager = backupManager.getClass();
			// The parameter types must match the declared signature exactly, including primitive
			// boolean.class, or getMethod throws NoSuchMethodException.
			java.lang.reflect.Method mRestore = cBackupManager.getMethod(
					"fullRestoreNoninteractive",
					ParcelFileDescriptor.class,
					boolean.class,
					IFullBackupRestoreObserver.class);
			mRestore.invoke(
					backupManager,
					fd,
					allApps,
					callback);
			return true;
		} catch (NoSuchMethodException e) {
			Log.e("Nextbit.BackupManagerServiceWrapper", "Error no such method", e);
		} catch (InvocationTargetException e) {
			Log.e("Nextbit.BackupManagerServiceWrapper", "Error invocation target", e);
		} catch (IllegalAccessException e) {
			Log.e("Nextbit.BackupManagerServiceWrapper", "Error illegal access", e);
		}
		return false;
	}
}
