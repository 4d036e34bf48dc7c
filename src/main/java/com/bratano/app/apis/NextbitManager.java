/*
 * Front end for system-level backup and restore, pre-launch conflict checks and foreground process
 * reporting. The constructor builds the observer, the backup queue and the package manager
 * wrapper, then registers the observer and the conflict activity at once. Backup and restore calls
 * refuse the main thread and only enqueue, with results coming back later as broadcasts that carry
 * the caller's ident. Conflict package calls pass straight through to the wrapper.
 */
package com.bratano.app.apis;

import android.app.IProcessObserver;
import android.content.ComponentName;
import android.content.Context;
import android.os.IInterface;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bratano.app.agreements.PackageManagerWrapper;

import java.lang.reflect.InvocationTargetException;

public class NextbitManager {
    final Context context;
    private PackageManagerWrapper conflictManager;
    private BackupQueue backupQueue;
    private IProcessObserver processObserver;

    public NextbitManager(Context context) {
        // Built before registerProcessObserver runs, since that call hands this instance to the
        // activity manager.
        this.processObserver = new ForegroundProcessObserver(this);
        this.context = context;
        // The queue's handler binds to the looper of the thread running this constructor.
        this.backupQueue = new BackupQueue(this.context);
        this.conflictManager = new PackageManagerWrapper();
        registerProcessObserver();
        registerConflictActivity();
    }

    /**
     * Returns once the request is queued, long before the backup runs; throws
     * IllegalStateException on the main thread.
     */
    public void createBackup(String packageName, int[] dataTypes, String userIdentifier, ParcelFileDescriptor output, int ident) {
        String.format("Calling CreateBackup for : %s", new Object[]{packageName});
        NextbitManager.checkNotMainThread(this.context);
        this.backupQueue.enqueueBackup(packageName, dataTypes, userIdentifier, output, ident);
    }

    public void restoreBackup(String packageName, ParcelFileDescriptor input, int ident) {
        String.format("Calling RestoreBackup for : %s", new Object[]{packageName});
        NextbitManager.checkNotMainThread(this.context);
        this.backupQueue.enqueueRestore(packageName, input, ident);
    }

    private void registerConflictActivity() {
        // Registers ConflictActivity with the wrapper as the pre-launch check activity, once per
        // construction.
        this.conflictManager.setPreLaunchCheckActivity(new ComponentName("com.bratano.app", "com.bratano.app.ui.ConflictActivity"));
    }

    public void addConflictPackage(String packageName) {
        String.format("Calling addConflictPackage for : %s", new Object[]{packageName});
        this.conflictManager.addPreLaunchCheckPackage(packageName);
    }

    public void removeConflictPackage(String packageName) {
        String.format("Calling removeConflictPackage for : %s", new Object[]{packageName});
        this.conflictManager.removePreLaunchCheckPackage(packageName);
    }

    public void clearConflictPackages() {
        this.conflictManager.clearPreLaunchCheckPackages();
    }

    // Registers the observer through the hidden ActivityManagerNative API via reflection.
    private void registerProcessObserver() {
        try {
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            // getDefault is static, hence the null receiver; registerProcessObserver is then
            // looked up on the returned object's runtime class.
            IInterface activityManagerNative = (IInterface) activityManagerNativeClass.getMethod("getDefault", new Class[0]).invoke(null, new Object[0]);
            activityManagerNative.getClass().getMethod("registerProcessObserver", new Class[]{IProcessObserver.class}).invoke(activityManagerNative, new Object[]{this.processObserver});
        } catch (ClassNotFoundException e) {
            Log.e("NextbitManager", "Error class not found", e);
        } catch (NoSuchMethodException e2) {
            Log.e("NextbitManager", "Error no such method", e2);
        } catch (InvocationTargetException e3) {
            Log.e("NextbitManager", "Error invocation target", e3);
        } catch (IllegalAccessException e4) {
            Log.e("NextbitManager", "Error illegal access", e4);
        }
    }

    private static void checkNotMainThread(Context context) {
        Looper myLooper = Looper.myLooper();
        // A thread with no looper passes, as does any thread whose looper is not the main one.
        if (myLooper != null && myLooper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread");
        }
    }
}
