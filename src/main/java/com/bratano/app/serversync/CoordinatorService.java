/*
 * Runs as a sticky Android service that coordinates backup and restore of app data for the
 * signed-in account. onCreate injects dependencies, starts one background HandlerThread whose
 * Handler receives most posted work, and registers receivers for screen, package, power and local
 * sync broadcasts plus an account listener. A backup flows from backupPackages, which opens a temp
 * file for each package for NextbitManager to write, to onBackupCompleted, which stores the blob,
 * commits a change list and calls runSync. Restores go through restoreFromBlob to
 * onRestoreCompleted. The fields foreground and currentUid are read and changed only under lock.
 */
package com.bratano.app.serversync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.Process;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bratano.app.ConfigConstants;
import com.bratano.app.R;
import com.bratano.app.agreements.PackageUtils;
import com.bratano.app.agreements.RecentsLongPressHelper;
import com.bratano.app.apis.NextbitManager;
import com.bratano.app.cache.CachePatterns;
import com.bratano.app.data.BackupState;
import com.bratano.app.data.ChangeListDao;
import com.bratano.app.data.Changelist;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.DeleteType;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.data.ScanType;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.data.SyncGroupStore;
import com.bratano.app.data.SyncMode;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.deathstar.DeviceNames;
import com.bratano.app.deathstar.MainActivity;
import com.bratano.app.localsync.AppCastPullManager;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.localsync.UserPrefSyncManager;
import com.bratano.app.security.Crypto;
import com.bratano.app.security.CryptoException;
import com.bratano.app.sync.AccountChangeType;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.app.sync.BackupOperation;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.NotificationIconManager;
import com.bratano.app.sync.RestoreOperation;
import com.bratano.app.sync.SignInHandler;
import com.bratano.app.sync.SyncEventState;
import com.bratano.app.sync.SyncTag;
import com.bratano.app.sync.VersionedName;
import com.bratano.util.StreamUtils;
import com.squareup.otto.Produce;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

public class CoordinatorService extends Service implements OnAccountsUpdateListener {
    final String TAG = "Cloudsync.CoordinatorService";

    /**
     * Monitor held while uploads start in backupPackages, while a download starts in
     * restoreFromBlob, and around the foreground and uid bookkeeping, so these steps do not
     * interleave across caller threads.
     */
    final Object lock = new Object();
    /**
     * True after onForeground and false after onUidPending; isPackageInForeground reports a match
     * only while it is true, and restoreConflictedPackages skips packages it reports.
     */
    private boolean foreground;
    /**
     * Uid waiting for a backup, 0 meaning none; this class only reads it, in onUidPending and
     * onForeground.
     */
    int pendingUid = 0;
    /**
     * Uid whose packages onUidPending last enqueued; while it equals pendingUid, onUidPending
     * enqueues nothing more for that uid. It returns to 0 when a backup with that uid completes,
     * or in onForeground.
     */
    private int currentUid = 0;
    /**
     * Partial wake lock created in onCreate; onUidPending acquires it with a 10000 ms timeout, so
     * it releases itself without an explicit release call.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Bound to the background thread's looper in onCreate; the posting helpers below queue
     * runnables here, so those tasks run one at a time in the order posted.
     */
    Handler handler;
    /**
     * Taken from mDatabaseHelper in onCreate and used by onRestoreCompleted and
     * restoreConflictedPackages, so both need onCreate to have run.
     */
    SyncGroupMetadataStore metadataStore;

    @Inject ProgressStore mProgressStore;
    @Inject DataDeleter mDataDeleter;
    @Inject SyncManager mSyncManager;
    @Inject Context mApplicationContext;
    @Inject SignInHandler mSignInHandler;
    @Inject NetworkMonitor mNetworkMonitor;
    @Inject NextbitManager mNextbitManager;
    @Inject DatabaseHelper mDatabaseHelper;
    @Inject NotificationIconManager mNotificationIconManager;
    @Inject FirstSyncPref mFirstSyncPref;
    @Inject PackageCharacteristicsEvaluator mPackageCharacEval;
    @Inject Crypto mCrypto;
    @Inject UserPrefSyncManager mUserPrefSyncManager;
    @Inject MetricsTracker mMetricsTracker;
    @Inject UserDetailsStore mUserDetailsStore;
    @Inject ConfigConstants mConfigConstants;
    @Inject DeviceManager mDeviceManager;
    @Inject AppCastPullManager mAppCastPullManager;

    private final IBinder binder = new LocalBinder(this);

    /**
     * Each receiver holds this service, is registered in onCreate and is unregistered in
     * onDestroy.
     */
    private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    private BroadcastReceiver syncEventReceiver = new CoordinatorBroadcastReceiver(this);
    private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
    private BroadcastReceiver powerReceiver = new ServiceStartReceiver(this);

    PowerManager powerManager;

    // Debug messages are built but not emitted.
    private static void log(String message) {
    }

    /**
     * Returns at once; the task runs after everything already queued, and startSyncCycle queues it
     * right after the task from checkPendingChanges.
     */
    final void scheduleSyncRun() {
        handler.post(new NotificationIconRefreshRunnable(this));
    }

    void notifyPackageStateChanged(String packageName) {
        handler.post(new DeferredPackageCheck(this, packageName));
    }

    private void deleteLocalPackage(String packageName) {
        if (packageName != null) {
            handler.post(new DataCleanupTask(this, packageName));
        }
    }

    final void checkPendingChanges() {
        handler.post(new NotificationRefreshTask(this));
    }

    void blacklistRandomSyncGroups(boolean resetOnOff) {
        handler.post(new SyncRequestTask(this, resetOnOff));
    }

    final void pollPendingWork() {
        handler.post(new ServiceStartTask(this));
    }

    /**
     * Unlike the posting helpers around it, runs directly on the caller's thread: the pull manager
     * is reset before the pending delete is performed.
     */
    final void stopAllSyncs() {
        mAppCastPullManager.reset();
        mDataDeleter.performDelete();
    }

    /**
     * Resets the rule cursors first, so the sync that requestSync enqueues starts from the reset
     * values.
     */
    protected void clearSyncState() {
        mDatabaseHelper.getSyncGroupStore().resetRuleCursors();
        requestSync();
    }

    /**
     * Callers pass uid 0 when the backup is not tied to a uid, as backupMissingPackages and
     * processNextPending do.
     */
    void enqueueBackup(String[] packages, final int uid, final SyncMode mode) {
        handler.post(new BackupQueueRunnable(this, packages, mode, uid));
    }

    /**
     * Launcher packages only refresh the launcher activity list and keep their local record. For
     * any other package the local record is removed, unfinished change lists are dropped when
     * markDeleted is true, clearIfPullPackage is called on the pull manager, and the pending
     * backup row is deleted.
     */
    final void handlePackageRemoved(String packageName, boolean markDeleted) {
        if (mPackageCharacEval.isLauncherPackage(packageName)) {
            mPackageCharacEval.refreshLauncherActivities();
        } else {
            if (mDatabaseHelper.getSyncGroupStore()
                    .removeLocalApplication(packageName)) {
                // removeLocalApplication returns false when the package was already absent; that
                // only changes the log text, and the cleanup below runs either way.
                log("removed pkg=" + packageName + " from local db.");
            } else {
                log("already removed pkg=" + packageName + " from local db.");
            }

            if (markDeleted) {
                mDatabaseHelper.getChangeListDao().deleteUnfinishedChangeLists(packageName);
            }
            mAppCastPullManager.clearIfPullPackage(packageName);
            mDatabaseHelper.getPendingBackupDao().deletePendingBackup(packageName);
        }
    }

    /**
     * Acts only while packageName itself is in NEEDS_UPGRADE, and counts it as the package going
     * away, so fewer than two such packages cancel the mismatch notification. Example: list [a, b]
     * called for a names b in the notification; list [a, b, c] shows the group notification with
     * count 2, the length minus one.
     */
    final void updateUpgradeNotification(String packageName) {
        final SyncGroupStore db = mDatabaseHelper.getSyncGroupStore();
        if (db.getSyncGroupState(packageName) == SyncGroupState.NEEDS_UPGRADE) {
            String[] packages = db.getNamesByState(SyncGroupState.NEEDS_UPGRADE);
            String installedPackage = null;

            // With fewer than two packages the notification is no longer needed
            if (packages == null || packages.length < 2) {
                mNotificationIconManager.cancelVersionMismatch();
                return;
            }

            if (packages.length == 2) { // The one remaining package is named in the notification
                // Takes the first entry not equal to packageName, ignoring case.
                for (String pkg : packages) {
                    if (pkg.equalsIgnoreCase(packageName)) {
                        continue;
                    }

                    installedPackage = pkg;
                    break;
                }
                // If both entries match packageName, no other package is left to name and the
                // current notification is left as is.
                if (installedPackage == null || installedPackage.isEmpty()) {
                    return;
                }
                final String appLabel = PackageUtils.getAppLabel(this, installedPackage);
                final String appInstaller = PackageUtils.getInstallerPackageName(this, installedPackage);
                mNotificationIconManager.showAppVersionMismatch(appLabel, installedPackage, appInstaller);
            } else if (packages.length > 2) {
                // With more packages only the count is shown
                mNotificationIconManager.showGroupVersionMismatch(packages.length - 1);
            }
        }
    }

    /**
     * The cases are checked in order and only the first match runs; the pull manager's
     * hidden-package check runs after any of them.
     */
    final void handlePackageAdded(String packageName) {
        // Disabled packages are removed locally
        if (PackageUtils.isApplicationDisabled(mApplicationContext, packageName)) {
            mDatabaseHelper.getSyncGroupStore().removeLocalApplication(packageName);
        } else if (mDatabaseHelper.getSyncGroupStore().hasActiveSyncGroup(packageName)) {
            // Known packages are marked for a new backup
            mDatabaseHelper.getSyncGroupStore().setPendingInitialBackupState(packageName, BackupState.PENDING_BACKUP);
        } else {
            startBackupForPackage(packageName);
        }
        mAppCastPullManager.clearIfPullPackageHidden(packageName);
    }

    /**
     * Refreshes the launcher activity list, then returns early for a package that is not installed
     * and syncable. Otherwise it may register the package's label and icon, and with a selected
     * account it creates a sync state and runs a sync; a missing icon only skips registration, not
     * the sync.
     */
    final void startBackupForPackage(String packageName) {
        mPackageCharacEval.refreshLauncherActivities();
        if (!mPackageCharacEval.isInstalledAndSyncable(packageName)) {
            return;
        }
        // NORMAL_ADDITION when signed in, INITIAL_SCAN otherwise; the value is stored with the
        // package by addLocalApplication.
        ScanType scanType = mSignInHandler.isLoggedIn() ? ScanType.NORMAL_ADDITION
                : ScanType.INITIAL_SCAN;
        SyncGroupStore db = mDatabaseHelper.getSyncGroupStore();
        if (db.needsAppInfoRefresh(packageName)) {
            String packageNameStr = PackageUtils.getAppLabel(this, packageName);
            byte[] icon = PackageUtils.getIconBytes(this, packageName);
            if (icon == null) {
                log("Could not get icon for package " + packageName);
            } else {
                // The fourth argument is false here, while registerInstalledPackages passes true.
                if (db.addLocalApplication(packageName, packageNameStr, icon,
                        false, scanType)) {
                    log("added local pkg=" + packageName);
                } else {
                    log("already know about local pkg=" + packageName);
                }
            }
        }

        // With more than one device from getDevices, the package is added to the conflict list and
        // blocked in the new state before runSync sees it; with one device it syncs without a
        // block. With no selected account nothing is synced.
        if (mSignInHandler.getSelectedAccount() != null) {
            boolean conflicts = mDeviceManager.getDevices().length > 1;
            String requestId = UUID.randomUUID().toString();
            SyncEventState state = createSyncRequest(requestId);
            if (conflicts) {
                mNextbitManager.addConflictPackage(packageName);
                state.addBlockedPackage(packageName);
                log(state + " now blocking launch of " + packageName);
            }
            runSync(state);
        }

    }

    private void scheduleInstalledScan(ScanType scanType) {
        handler.post(new ScanRunnable(this, scanType));
    }

    /**
     * Returns how many packages got a new local record. Each installed name is removed from the
     * set of locally known names, so any name left after the loop is no longer installed and its
     * record is removed; a sync is requested only when the count is above zero. Example: 40
     * installed, 3 needing refresh with icons and 1 stale record give 3, one removal and one
     * requestSync.
     */
    int registerInstalledPackages(ScanType scanType) {
        int newPackages = 0;
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);

        // A null list returns 0 before the orphan pass, so no local records are removed in that
        // case.
        if (packages == null) {
            return newPackages;
        }

        // Starts with the locally known packages; whatever is left afterwards is no longer installed
        Set<String> registeredPackages = new RegisteredPackageSet(this);
        for (PackageInfo packageInfo : packages) {
            String packageName = packageInfo.packageName;
            // Removed before the syncable check, so installed but unsyncable packages are not
            // treated as orphans below.
            registeredPackages.remove(packageName);

            if (!mPackageCharacEval.isInstalledAndSyncable(packageName)) {
                continue;
            }

            SyncGroupStore db = mDatabaseHelper.getSyncGroupStore();
            if (db.needsAppInfoRefresh(packageName)) {
                String packageNameStr = packageInfo.applicationInfo
                        .loadLabel(getPackageManager()).toString();
                byte[] icon = PackageUtils.getIconBytes(this, packageName);
                if (icon != null) {
                    db.addLocalApplication(packageName, packageNameStr, icon,
                            true, scanType);
                    // Counts only packages that needed a refresh and had an icon; a package
                    // without one is skipped and not counted.
                    newPackages++;
                } else {
                    Log.w(TAG, "Package " + packageName + " does not have a parseable icon. Skipping.");
                }
            }
        }

        for (String registeredPackage : registeredPackages) {
            log("Removing orphaned local package: " + registeredPackage);
            mDatabaseHelper.getSyncGroupStore().removeLocalApplication(registeredPackage);
        }

        if (newPackages > 0) {
            log("Starting app registration for " + newPackages + " applications.");
            requestSync();
        }
        return newPackages;
    }

    /**
     * Runs only in ACCOUNT_UNLOCKED. Packages with an active sync are skipped, and an empty result
     * enqueues nothing. The uid is 0 here, while onUidPending passes the uid.
     */
    final void backupMissingPackages() {
        if (mSignInHandler.getAccountState() == AccountSyncState.ACCOUNT_UNLOCKED) {
            List<String> pkgsToBackup = mDatabaseHelper.getSyncGroupStore()
                    .getPendingBackupNames();
            List<String> filteredPkgs = new ArrayList<>();
            for (String pkg : pkgsToBackup) {
                if (!mProgressStore.isSyncActive(pkg)) {
                    filteredPkgs.add(pkg);
                }
            }
            String[] toBackup = filteredPkgs.toArray(new String[filteredPkgs.size()]);
            if (toBackup.length != 0) {
                enqueueBackup(toBackup, 0, SyncMode.INITIAL);
            }
        }
    }

    /**
     * Injection must come first, because everything below reads injected fields. The handler must
     * exist before startupCheck, scheduleInstalledScan and startSyncCycle post to it, and
     * receivers and the account listener are registered before that start-up work is queued.
     */
    @Override
    public void onCreate() {
        ((DeathstarApplication) getApplication()).getObjectGraph().inject(this);

        // With the config flag on, StrictMode detects every thread and VM policy violation and
        // only logs it.
        if (mConfigConstants.isEnabled()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }

        // This is used to make sure all db work happens on a single background thread

        HandlerThread thread = new HandlerThread("BackgroundCoordService");

        thread.setPriority(Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // The looper exists only after start(), so the handler is built after the thread is
        // started.
        handler = new Handler(thread.getLooper());

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // A partial wake lock keeps the CPU running with the screen off; creating it does not
        // acquire it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Cloudsync."
                + "ScreenOffSyncer");

        metadataStore = mDatabaseHelper.getMetadataStore();

        //Register for user present (power button pressed) or screen on and off events
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme does not
        // match intents that have data, so without this the receiver would get none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

        IntentFilter powerFilter = new IntentFilter();
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerReceiver, powerFilter);

        //Register for local sync events.
        IntentFilter syncEventFilter = new IntentFilter();
        syncEventFilter.addAction("action_process_observer_change");
        syncEventFilter.addAction("action_backup_completed");
        syncEventFilter.addAction("action_restore_completed");
        syncEventFilter.addAction("action_sync_request");
        syncEventFilter.addAction("action_conflict_resolved");
        syncEventFilter.addAction("action_server_sync_complete");
        syncEventFilter.addAction("action_account_not_encrypted_or_unlocked");
        syncEventFilter.addAction("action_kv_local_store_updated");
        syncEventFilter.addAction("action_sync_network_is_available");
        syncEventFilter.addAction("action_non_sync_network_is_available");
        syncEventFilter.addAction("action_data_deletion_completed");
        syncEventFilter.addAction("action_get_app_support_rules");
        syncEventFilter.addAction("action_request_data_delete");
        syncEventFilter.addAction("action_set_application_sync_state");
        syncEventFilter.addAction("action_device_unregistered");
        syncEventFilter.addAction("action_app_support_rules_changed");
        syncEventFilter.addAction("action_random_blacklist_syncgroups");
        syncEventFilter.addAction("action_mark_ready_to_cloudify_as_acknowledged");
        syncEventFilter.addAction("action_app_sync_on_off_changed");
        syncEventFilter.addAction("action_notify_on_sync_completed_changed");

        // These actions arrive through LocalBroadcastManager, so only senders in this process can
        // deliver them.
        LocalBroadcastManager.getInstance(mApplicationContext).registerReceiver
                (syncEventReceiver, syncEventFilter);
        // A null handler delivers account updates on the main thread, and false skips an immediate
        // callback with the current accounts; initAccounts reads them directly instead.
        AccountManager.get(this).addOnAccountsUpdatedListener(this, null, false);
        mSignInHandler.initAccounts(AccountManager.get(this));

        // All handlers have been registered. Next any start up code should be done.
        DeathstarApplication.getBus().register(this);
        // Runs after the bus registration, whose @Produce method lets subscribers receive this
        // service as soon as they register. Its task is queued ahead of the initial scan and the
        // sync cycle, so it runs before them on the background thread.
        startupCheck();

        scheduleInstalledScan(ScanType.INITIAL_SCAN);
        startSyncCycle();
        requestSync();
    }

    private void startSyncCycle() {
        checkPendingChanges();
        scheduleSyncRun();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, possibly with a
     * null intent; the intent is ignored, so start requests carry no work here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Stay in memory
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Undoes onCreate: unregisters from the bus, the account listener and all four receivers,
     * closes the network monitor and the database helper, and unregisters the notification
     * listener and resets the device manager.
     */
    @Override
    public void onDestroy() {
        DeathstarApplication.getBus().unregister(this);
        if (mNextbitManager != null) {
            mNextbitManager = null;
        }

        AccountManager.get(this).removeOnAccountsUpdatedListener(this);

        if (syncEventReceiver != null) {
            LocalBroadcastManager.getInstance(mApplicationContext)
                    .unregisterReceiver(syncEventReceiver);
        }

        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }

        if (powerReceiver != null) {
            unregisterReceiver(powerReceiver);
        }

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        if (mNetworkMonitor != null) {
            mNetworkMonitor.close();
            mNetworkMonitor = null;
        }

        mDatabaseHelper.close();

        mNotificationIconManager.unregisterListener();
        mDeviceManager.reset();
    }

    /**
     * Queues the start-up task; onCreate calls it before posting the initial scan.
     */
    private void startupCheck() {
        handler.post(new PackageQueueRunnable(this));
    }

    /**
     * Returns the temp file with a write-only descriptor on it, or null when either cannot be
     * made. On success the locals are set to null so the finally block neither deletes the file
     * nor closes the descriptor, leaving both to the caller; on failure the finally block deletes
     * and closes them. Example: package com.example.app gives a file like
     * upload-com.example.app123.tmp in files/sync, the .tmp coming from the null suffix.
     */
    private Pair<File, ParcelFileDescriptor> createUploadPipe(String packageName) {
        Pair<File, ParcelFileDescriptor> uploadPipe = null;
        File f = null;
        ParcelFileDescriptor fd = null;
        try {
            int accessMode = ParcelFileDescriptor.MODE_CREATE |
                    ParcelFileDescriptor.MODE_TRUNCATE |
                    ParcelFileDescriptor.MODE_WRITE_ONLY;

            String state = getFilesDir() + "/sync/";
            File dir = new File(state);
            // The mkdirs result is not checked; if the directory still does not exist,
            // createTempFile throws an IOException and null is returned.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            f = File.createTempFile("upload-" + packageName, null,
                    new File(getFilesDir() + "/sync/"));

            fd = ParcelFileDescriptor.open(f, accessMode);

            if (f == null || fd == null) {
                Log.e(TAG, "Failed to create temp file or get FD");
            } else {
                uploadPipe = Pair.create(f, fd);
                // The caller owns the file and descriptor now
                f = null;
                fd = null;
            }
        } catch (FileNotFoundException e) {
            if (f != null) {
                Log.e(TAG, "FileNotFound for fileName: " + f.getPath(), e);
            } else {
                Log.e(TAG, "FileNotFound ", e);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException creating temp file", e);
        } finally {
            if (f != null) {
                f.delete();
            }

            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException closeE) {
                    //Failure to close the fd is ignored
                }
            }
        }

        return uploadPipe;
    }

    /**
     * An empty list returns at once. All packages share one new sync state, and each gets its own
     * temp file, upload operation, createBackup call and progress message, with the lock held for
     * the whole loop.
     */
    void backupPackages(List<String> packageNames, final int uid, final SyncMode mode) {
        if (packageNames.size() == 0) {
            return;
        }
        // Passed unchanged to every createBackup call.
        final int[] uploadFlags = {1, 2, 4, 3, 6};

        SyncGroupStore db = mDatabaseHelper.getSyncGroupStore();
        synchronized (lock) {
            boolean inProgress = false;
            String syncReqId = UUID.randomUUID().toString();
            SyncEventState state = createSyncRequest(syncReqId);

            for (String pkg : packageNames) {
                String file = CachePatterns.getPatternsForPackage(pkg);
                String fileRegex = db.getExcludeFileRegex(pkg);
                // The package's cache patterns are joined with its exclude regex; when the result
                // is exactly "*", the package is skipped before any temp file is made.
                String includes = CachePatterns.join(file, fileRegex);
                if (includes != null && includes.equals("*")) {
                    continue;
                }
                Pair<File, ParcelFileDescriptor> uploadPipe = createUploadPipe(pkg);
                // A null pipe skips the package; createUploadPipe has already logged the cause.
                if (uploadPipe != null) {
                    BackupOperation backup = mProgressStore.startUpload(state.getId(),
                            uploadPipe.second, uploadPipe.first, pkg, uid, mode);

                    mNextbitManager.createBackup(pkg, uploadFlags, includes, uploadPipe.second, backup.backupId);
                    db.setProgressMessageForPackage(backup.getId(), "Backing Up");
                    inProgress = true;
                }
            }

            // When no package got a pipe, onNetworkIdle is called on the state right away instead
            // of refreshing progress.
            if (inProgress) {
                mProgressStore.addSyncState(state);
                mNotificationIconManager.refreshProgress();
            } else {
                //No backups were started
                state.onNetworkIdle();
            }
        }
    }

    /**
     * Only ACCOUNT_NO_LONGER_AVAILABLE is handled: all notifications are cancelled, a logged-out
     * notification that opens MainActivity is shown, and logoutCleanup runs.
     */
    @Override
    public void onAccountsUpdated(Account[] accounts) {
        AccountChangeType changeType = mSignInHandler.onAccountsUpdated(accounts);
        if (changeType == AccountChangeType.ACCOUNT_NO_LONGER_AVAILABLE) {
            Log.i(TAG, String.format("Forcing logout, the chosen account (%s) was removed.",
                            mSignInHandler.getAccountName()));
            //Show a logged-out notification.
            Intent signInIntent = new Intent(this, MainActivity.class);
            signInIntent.putExtra("com.bratano.app.notif_state", "Logout");
            PendingIntent resumeIntent = PendingIntent.getActivity
                    (this, 0, signInIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotificationIconManager.cancelAllNotifications();
            Notification notif;
            notif = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_stat_cloud_notif_failed)
                    .setContentIntent(resumeIntent)
                    .setContentTitle(getString(R.string.notification_title_logged_out))
                    .setContentText(getString(R.string.notification_message_logged_out,
                            mSignInHandler.getAccountName())).build();
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);

            // Posting with id 1 replaces any earlier notification this app posted with that id.
            notificationManager.notify(1, notif);
            logoutCleanup();
        }
    }

    /**
     * Returns false without starting anything when a delete is requested, the sha is null or
     * empty, the package is not syncable, or it is neither in a sync group nor REGISTERED; a null
     * syncReqId throws instead. When the crypto engine is available the blob is decrypted into a
     * temp file first. Any IO, security or crypto failure leaves the descriptor null and gives
     * false. Otherwise, under lock, a download is registered, the package is marked in conflict, a
     * restore is requested and the progress message set.
     */
    private boolean restoreFromBlob(String syncReqId, String packageName,
            String commitToken, String dataFileSha, List<String> conflictCommitTokens) {

        if (syncReqId == null) {
            throw new IllegalArgumentException("syncId must not be null.");
        }

        if (mDataDeleter.isDeleteRequested()) {
            return false;
        }

        if (dataFileSha == null || dataFileSha.isEmpty()) {
            Log.e(TAG,
                "Data file sha to restore for "
                    + packageName
                    + " is null of empty!"
            );
            return false;
        }

        if (!mPackageCharacEval.isSyncable(packageName)) {
            log("Ignoring restore attempt for blacklisted package " + packageName);
            return false;
        }

        SyncGroupStore db = mDatabaseHelper.getSyncGroupStore();
        if (!mPackageCharacEval.isInSyncGroup(packageName)
                && db.getSyncGroupState(packageName) != SyncGroupState.REGISTERED) {
            return false;
        }

        boolean started = false;

        ParcelFileDescriptor fd = null;
        File decrypted = null;
        try {
            File existingFile = mDatabaseHelper.getBlobStore()
                .getBlobFile(dataFileSha);

            File f;
            if (mCrypto.isEngineAvailable()) {
                decrypted = File.createTempFile("decrypt-" + dataFileSha,
                        null, getFilesDir());
                // try-with-resources closes the output, the decrypting stream and the input in
                // that order, even when the copy fails.
                try (InputStream encIn = new BufferedInputStream(
                        new FileInputStream(existingFile));
                     InputStream in = mCrypto.decrypt(encIn);
                     OutputStream out = new FileOutputStream(decrypted)) {
                    StreamUtils.copy(in, out);
                }
                f = decrypted;
            } else {
                f = existingFile;
            }
            fd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException | GeneralSecurityException | CryptoException e) {
            Log.e(TAG, "Exception occurred while trying to restore file with "
                    + "sha: " + dataFileSha + " package name: " + packageName + " exception: " + e, e);
        }

        if (fd != null) {
            synchronized (lock) {
                // Only a decrypted temp file is handed over for later cleanup
                RestoreOperation restore = mProgressStore.startDownload(syncReqId, packageName,
                        fd, decrypted, commitToken, conflictCommitTokens);
                mNextbitManager.addConflictPackage(restore.getId());
                mNextbitManager.restoreBackup(restore.getId(), restore.descriptor,
                        restore.restoreId);
                mDatabaseHelper.getSyncGroupStore().setProgressMessageForPackage(restore.getId(),
                        "Restoring");
                started = true;
            }
        }

        return started;
    }

    /**
     * Otto calls this when a subscriber for CoordinatorService registers, handing it this running
     * instance.
     */
    @Produce
    public CoordinatorService produceCoordinatorService() {
        return this;
    }

    /**
     * Resets first-sync and analytics state and starts logout. If the account is then LOGGING_OUT,
     * a sync is requested, which runSync accepts in that state; otherwise a full data delete is
     * requested.
     */
    public void logoutCleanup() {
        mFirstSyncPref.resetFirstSync();
        mMetricsTracker.resetAnalyticsClients();
        mSignInHandler.beginLogOut();
        RecentsLongPressHelper.disableLongPressActivity(mApplicationContext);

        if (mSignInHandler.getAccountState() == AccountSyncState.LOGGING_OUT) {
            requestSync();
        } else {
            mDataDeleter.requestDelete(DeleteType.FULL_DATA_DELETE);
        }
    }

    /**
     * Passes null, so runSync creates and registers a fresh sync state when it proceeds.
     */
    public boolean requestSync() {
        return runSync(null);
    }

    /**
     * Returns true only when a sync id is enqueued. Without a selected account, or with a delete
     * requested, it returns false and marks the given state idle. An account state other than
     * ACCOUNT_UNLOCKED or LOGGING_OUT also returns false, with only a log. Otherwise the given
     * state, or a new one with a random UUID when null, has its id enqueued. Example: requestSync
     * while unlocked creates a state, enqueues its id and returns true.
     */
    boolean runSync(SyncEventState previousState) {
        boolean running = true;
        if (mSignInHandler.getSelectedAccount() == null) {
            running = false;
            if (previousState != null) {
                previousState.onNetworkIdle();
            }
        } else if (mDataDeleter.isDeleteRequested()) {
            running = false;
            if (previousState != null) {
                previousState.onNetworkIdle();
            }
        } else {
            AccountSyncState accountState = mSignInHandler.getAccountState();
            if (accountState != AccountSyncState.ACCOUNT_UNLOCKED
                    && accountState != AccountSyncState.LOGGING_OUT) {
                running = false;
                Log.e(TAG, "App must be in ACCOUNT_UNLOCKED or LOGGING_OUT state to continue."
                        + " Dropping request. Currently in state: "
                        + mSignInHandler.getAccountState() + " previousState=" + previousState);
            } else {
                SyncEventState newState = previousState != null ? previousState : createSyncRequest
                        (UUID.randomUUID().toString());
                String stateStr = mProgressStore.describeSyncStates();
                if (stateStr != null) {
                    log("syncs in queue " + stateStr);
                }
                mSyncManager.enqueue(newState.getId());
            }
        }

        return running;
    }

    /**
     * Ignored with no account, with a delete requested, or for an unknown ident. Otherwise the
     * backup is finished in its state, the file size recorded, and the result decides between
     * discarding the temp file and storing it as a blob with a new change list. The progress
     * refresh and bus post at the end run for both outcomes, unless encryption fails.
     */
    void onBackupCompleted(final String packageName, final int result,
                                                        final int ident) {
        if (mSignInHandler.getSelectedAccount() == null) {
             return;
        }

        if (mDataDeleter.isDeleteRequested()) {
            return;
        }

        Pair<SyncEventState, BackupOperation> rv = mProgressStore.findUploadById(ident);
        if (rv == null) {
           Log.e(TAG, "Got backup completed for unknown backup id " + ident);
           return;
        }

        SyncEventState state = rv.first;
        BackupOperation backup = rv.second;
        synchronized (lock) {
            // Frees currentUid so onUidPending can enqueue the same uid again.
            if (backup.uid == currentUid) {
                currentUid = 0;
            }
        }

        state.finishBackup(backup.getId());

        mDatabaseHelper.getMetadataStore().setLastBackupFileSizeBytes(packageName, backup.file.length());

        boolean exceededBackupThreshold = false;
        // The size cap applies only with a single device and a non-INITIAL backup; 20971520 is 20
        // × 1024 × 1024 bytes. Example: 15,000,000 pending plus a 6,000,000-byte backup is
        // 21,000,000, over the cap, so the backup is discarded below.
        if (mDeviceManager.getDevices().length == 1 && backup.getSource() != SyncMode.INITIAL) {
            long pendingUploadedSizeBytes =
                    mDatabaseHelper.getChangeListDao().getPendingUploadSizeBytes();
            long backupSize = backup.file.length();
            if ((pendingUploadedSizeBytes + backupSize) > 20971520L) {
                exceededBackupThreshold = true;
                log("Upload size (in bytes) is: "
                        + (pendingUploadedSizeBytes + backupSize)
                        + " and is over maxpending upload size: 20971520");
            }
        }
        Set<String> pendingPkgs = state.getPendingPackages();
        if (pendingPkgs.size() != 0) {
            Log.e(TAG, String.format("Work still pending (%s) for syncid:%s", TextUtils.join(", ",
                    pendingPkgs), state.getId()));
        }

        try {
            // The descriptor is closed before the file is read or deleted; a close failure is
            // ignored.
            backup.descriptor.close();
        } catch (IOException ignored) {
        }
        String output = String.format(
                "got backup completed with pkg=%s, result=%s, ident=%d, canceled=%b, accountState=%s",
                packageName, result, ident, backup.isCancelled(),
                mSignInHandler.getAccountState().name());
        log(output);
        mMetricsTracker.trackOperationResult("backup", packageName, result);
        // A failure code, a cancel, an account that is not unlocked, or the size cap discards the
        // temp file and marks the state idle. A cancel alone keeps the pending backup row and
        // backup state; the other causes delete the row and move PENDING_BACKUP to SYNC_COMPLETED.
        if (result != 0 || backup.isCancelled() ||
                mSignInHandler.getAccountState() != AccountSyncState.ACCOUNT_UNLOCKED ||
                exceededBackupThreshold) {
            final boolean delete = backup.file.delete();
            state.onNetworkIdle();
            log("Backup cancelled of failed for app: " + backup.getId()
                    + ". Deleting tmp file result is : " + delete);
            if (result != 0 || mSignInHandler.getAccountState() != AccountSyncState.ACCOUNT_UNLOCKED
                    || exceededBackupThreshold) {
                mDatabaseHelper.getPendingBackupDao().deletePendingBackup(backup.getId());
                if (mDatabaseHelper.getSyncGroupStore().isPendingBackupState(backup.getId(),
                        BackupState.PENDING_BACKUP)) {
                    mDatabaseHelper.getSyncGroupStore().setPendingInitialBackupState(
                            backup.getId(), BackupState.SYNC_COMPLETED);
                }
            }
        } else {
            // The file is read, encrypted when the engine is available, stored in the blob store
            // under the returned sha, and committed as a change list before the pending backup row
            // is removed and runSync continues the same state.
            File f = backup.file;
            String sha;
            InputStream is = null;
            try {
                is = new FileInputStream(f);
                if (mCrypto.isEngineAvailable()) {
                    try {
                        InputStream encrypted = mCrypto.encrypt(is);
                        is = encrypted;
                    } catch (GeneralSecurityException | CryptoException e) {
                        // The return below still runs the finally block, which closes the plain
                        // stream and deletes the temp file, but skips the progress refresh and bus
                        // post at the end.
                        Log.e(TAG,
                                "Failed to encrypt backup file for app: " + backup.getId(), e);
                        // An unencrypted backup is never stored
                        return;
                    }
                }

                sha = mDatabaseHelper.getBlobStore()
                        .putBlobFromStream(is);

                ChangeListDao changeListDao = mDatabaseHelper.getChangeListDao();

                boolean initialBackupSync = mDatabaseHelper.getSyncGroupStore()
                        .isPendingBackupState(backup.getId(), BackupState.PENDING_BACKUP);

                // f.length() is the size of the unencrypted temp file, and the initial flag is
                // true while the package is still in PENDING_BACKUP.
                changeListDao.commitChangeList(backup.getId(), mUserDetailsStore.getClientId(),
                        DeviceNames.getDisplayModel(), sha, f.length(),
                        initialBackupSync);

                mDatabaseHelper.getPendingBackupDao().deletePendingBackup(backup.getId());
                mDatabaseHelper.getSyncGroupStore().setProgressMessageForPackage(
                        backup.getId(), "Syncing");
                runSync(state);
            } catch (IOException e) {
                Log.e(TAG, "IOException while trying to write backup file to blob "
                        + "store for app: " + backup.getId(), e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Exception closing backupInputStream: " + e, e);
                    }
                }
                // The temp file is deleted whether storing succeeded or threw.
                f.delete();
            }
        }

        mNotificationIconManager.refreshProgress();
        // onRestoreCompleted posts the same event type with 1 instead of 0.
        DeathstarApplication.getBus().post(new VersionedName(0, packageName));
    }

    /**
     * Ignored when a delete is requested or the restore id is unknown. It clears the progress
     * message, closes the descriptor and deletes any decrypted temp file, then acts on the code: 0
     * commits, -5 marks the package NEEDS_UPGRADE and notifies, any other code drops its change
     * lists and resets state. Past the early returns the conflict mark is removed and the state
     * finished; only a resolved conflict triggers a new sync.
     */
    final void onRestoreCompleted(String packageName, int code, int restoreId) {
        log("Restore result for : " + packageName + " is : " + code);
        if (mDataDeleter.isDeleteRequested()) {
            return;
        }

        Pair<SyncEventState, RestoreOperation> info = mProgressStore.findDownloadById(restoreId);
        if (info == null) {
            Log.e(TAG, "Got restore completed for unknown restore id " + restoreId);
            return;
        }

        SyncEventState state = info.first;
        RestoreOperation restore = info.second;

        mDatabaseHelper.getSyncGroupStore().setProgressMessageForPackage(restore.getId(), null);
        long fileSize = restore.descriptor.getStatSize();

        try {
            restore.descriptor.close();
            // Clean up the decrypted temp file
            if (restore.file != null) {
                restore.file.delete();
            }
        } catch (IOException ignored) {
        }

        mMetricsTracker.trackOperationResult("restore", packageName, code);
        boolean rebuild = false;
        if (code == 0) {
            long syncGroupId = metadataStore.getSyncGroupIdByName(packageName);
            ChangeListDao changeListDao = mDatabaseHelper.getChangeListDao();
            // With conflict shas present the resolution is committed and rebuild requests a sync
            // at the end. Otherwise the restored sha replaces the group's change list and a
            // BACKUP_COMPLETED package moves to SYNC_COMPLETED.
            if (restore.conflictShas != null && restore.conflictShas.size() > 0) {
                changeListDao.commitResolution(syncGroupId,   restore.sha, fileSize, restore.conflictShas);
                rebuild = true;
            } else {
                changeListDao.replaceSyncGroupChangeList(restore.sha, syncGroupId);
                SyncGroupStore db = mDatabaseHelper.getSyncGroupStore();
                db.setCloudifiedOrSyncedTimestamp(packageName);
                if (db.isPendingBackupState(packageName, BackupState.BACKUP_COMPLETED)) {
                    db.setPendingInitialBackupState(packageName, BackupState.SYNC_COMPLETED);
                }
            }
        } else if (code == -5) {
            //The installed version of the app does not match the backup
            //We need to save the name of the app and let the user know
            Log.i(TAG, "Restore failed because of app version mismatched for " + packageName +
                    ", sending notification to the user");
            // The package is marked first, so it is counted in the list read next.
            SyncGroupStore db = mDatabaseHelper.getSyncGroupStore();
            db.setOnlySyncGroupState(packageName, SyncGroupState.NEEDS_UPGRADE);
            String[] packageNames = db.getNamesByState(SyncGroupState.NEEDS_UPGRADE);
            if (packageNames.length == 1) { // The notification allows displaying the name of the app
                String label = PackageUtils.getAppLabel(this, packageName);
                String installer = PackageUtils.getInstallerPackageName(this, packageName);
                mNotificationIconManager.showAppVersionMismatch(label, packageName, installer);
            } else {
                // The count includes this package, unlike updateUpgradeNotification, which
                // subtracts the package being removed.
                mNotificationIconManager.showGroupVersionMismatch(packageNames.length);
            }

            ChangeListDao changeListDao = mDatabaseHelper.getChangeListDao();
            changeListDao.deleteUnfinishedChangeLists(packageName);
        } else {
            Log.e(TAG, "Restore failed with result: " + code
                    + " for package: " + packageName);
            //Remove unfinished change lists and go back to pending install state
            ChangeListDao changeListDao = mDatabaseHelper.getChangeListDao();
            changeListDao.deleteChangeListsAndResetState(packageName);
        }

        // Runs for every result code, so the package leaves the conflict list even after a
        // failure.
        mNextbitManager.removeConflictPackage(packageName);

        DeathstarApplication.getBus().post(new VersionedName(1, packageName));
        // The state is finished after the bus post, and the rebuild sync is requested only after
        // that.
        state.finishRestore(packageName);
        if (rebuild) {
            requestSync();
        }
    }

    /**
     * Makes two passes. A conflict group with an active backup has its in-conflict change lists
     * deleted; with auto-resolve off a group is only marked in conflict unless its initial upload
     * is BACKUP_COMPLETED. Groups already restoring or in the foreground are skipped, and the rest
     * restore the committed change list's blob with every conflict token. Pending-restore groups
     * get the same checks without the preference and restore their pending change list.
     */
    final void restoreConflictedPackages(String syncId) {
        ChangeListDao changeListDao = mDatabaseHelper.getChangeListDao();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Auto-resolve defaults to true when the preference was never set.
        boolean getAutoResolvePref = prefs.getBoolean(
                getResources().getString(R.string.pref_key_auto_conflict_resolve), true);

        for (Pair<String, Long> syncGroupCursor : metadataStore.getConflictSyncGroups()) {
            if (mProgressStore.isSyncActive(syncGroupCursor.first)) {
                log(syncGroupCursor.first + " is pending a backup. Deleting in conflict CLs");
                changeListDao.deleteChangeListsAndResetState(syncGroupCursor.first);
                continue;
            }

            boolean initialUploadReadyForRestore = mDatabaseHelper.getSyncGroupStore()
                    .isPendingBackupState(syncGroupCursor.first, BackupState.BACKUP_COMPLETED);

            if (!getAutoResolvePref && !initialUploadReadyForRestore) {
                mNextbitManager.addConflictPackage(syncGroupCursor.first);
                continue;
            }

            if (mProgressStore.isDownloadActive(syncGroupCursor.first)) {
                log("Already restoring: " + syncGroupCursor.first
                        + ". Not requesting another restore.");
                continue;
            }

            if (isPackageInForeground(syncGroupCursor.first)) {
                log("Not restoring " + syncGroupCursor.first
                        + " since it is in the foreground, the device screen is on and keyguard is unlocked");
                continue;
            }

            List<Changelist> inConflictCLs = changeListDao
                .getInConflictChangeLists(syncGroupCursor.second);
            List<String> conflictShas = new ArrayList<>(inConflictCLs.size());
            String winningSha = null;
            long winningClId = 0;
            // Every token is collected as a conflict sha, and the last committed change list
            // becomes the winner. If none is committed, winningSha stays null and change list id 0
            // is looked up.
            for (Changelist inConflictCL : inConflictCLs) {
                conflictShas.add(inConflictCL.commitToken);
                if (inConflictCL.committed) {
                    winningSha = inConflictCL.commitToken;
                    winningClId = inConflictCL.id;
                }
            }

            String fileSha = changeListDao.getFileSha256ForChangeListId(winningClId);
            restoreFromBlob(syncId, syncGroupCursor.first, winningSha, fileSha, conflictShas);
        }

        for (Pair<String, Long> syncGroupCursor : metadataStore.getPendingRestoreSyncGroups()) {
            if (mProgressStore.isSyncActive(syncGroupCursor.first)) {
                log(syncGroupCursor.first + " is pending a backup. Deleting restore change list.");
                changeListDao.deleteChangeListsAndResetState(syncGroupCursor.first);
                continue;
            }

            if (mProgressStore.isDownloadActive(syncGroupCursor.first)) {
                log("Already restoring: " + syncGroupCursor.first
                        + ". Not requesting another restore.");
                continue;
            }

            if (isPackageInForeground(syncGroupCursor.first)) {
                log("Not restoring " + syncGroupCursor.first
                        + " since it is in the foreground, the device screen is on and keyguard is unlocked");
                continue;
            }

            Changelist restoreCL = changeListDao
                    .getRestorePendingChangeList(syncGroupCursor.second);
            // A group without a pending change list is only logged and left in its state.
            if (restoreCL != null) {
                String fileSha = changeListDao
                    .getFileSha256ForChangeListId(restoreCL.id);
                restoreFromBlob(syncId, syncGroupCursor.first, restoreCL.commitToken, fileSha,
                        null);
            } else {
                Log.w(TAG, "SyncGroupName: " + syncGroupCursor.first + " - SyncGroupId: "
                        + syncGroupCursor.second + " is pending restore but couldn't find a "
                        + "change list");
            }
        }

    }

    /**
     * Looks only at the top activity of the most recent task, and an empty task list gives false.
     * The result is true only when that package matches and the foreground flag is set.
     */
    private boolean isPackageInForeground(final String packageName) {
        ActivityManager am = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am
                .getRunningTasks(1);
        if (taskList.size() == 0) {
            return false;
        }
        String topPackage = taskList.get(0).topActivity.getPackageName();
        synchronized (lock) {
            return topPackage.equals(packageName) && foreground;
        }
    }

    /**
     * Clears the foreground flag under lock. A nonzero pendingUid that differs from currentUid
     * becomes currentUid, takes the wake lock for 10000 ms and has all its packages enqueued in
     * REGULAR mode. processNextPending then runs on every call, outside the lock. Example:
     * pendingUid 10057 with currentUid 0 enqueues that uid's packages; a second call with no
     * change enqueues nothing for it.
     */
    final void onUidPending() {
        synchronized (lock) {
            foreground = false;
            if (pendingUid == 0 || pendingUid == currentUid) {
                // nothing to do
            } else {
                currentUid = pendingUid;
                wakeLock.acquire(10000);

                String[] packagesList = getPackageManager()
                        .getPackagesForUid(currentUid);
                if (packagesList != null && packagesList.length > 0) {
                    enqueueBackup(packagesList, pendingUid, SyncMode.REGULAR);
                } else {
                    Log.e(TAG, "No packages associated with the uid: "
                            + currentUid);
                }
            }
        }

        processNextPending();
    }

    /**
     * Enqueues at most one pending backup per call, with uid 0 and its stored mode.
     */
    final void processNextPending() {
        Pair<String,SyncMode> entry = mDatabaseHelper.getPendingBackupDao().getFirstPendingBackup();
        if (entry != null) {
            enqueueBackup(new String[]{entry.first}, 0, entry.second);
        }
    }

    /**
     * Sets the foreground flag. When the pending uid is nonzero and equals currentUid, that uid's
     * packages are removed from the progress store's sync items and currentUid returns to 0.
     */
    final void onForeground() {
        synchronized (lock) {
            foreground = true;
            if (pendingUid != 0 && pendingUid == currentUid) {
                String[] packagesList = getPackageManager()
                        .getPackagesForUid(currentUid);
                if (packagesList != null) {
                    mProgressStore.removeSyncItems(Arrays.asList(packagesList));
                }
                currentUid = 0;
            }
        }
    }

    /**
     * The syncId argument is used as the commit token of the winning change list. When its file
     * sha is empty or the blob file is missing, the conflict mark is removed and a SyncTag is
     * posted for conflictId; otherwise a new state restores the blob with the given shas as
     * conflict shas and is marked idle right after the call.
     */
    void resolveConflict(String conflictId, String syncId, String[] shas) {
        String commitToken = syncId;
        ChangeListDao db = mDatabaseHelper.getChangeListDao();
        String fileSha = db.getFileSha256ForChangeListSha(commitToken);

        boolean missingFile = fileSha == null || fileSha.isEmpty();
        if (!missingFile) {
            missingFile = !mDatabaseHelper.getBlobStore()
                    .getBlobFile(fileSha).exists();
        }

        if (missingFile) {
            Log.e(TAG, "Missing file on conflict resolve. FileSha: " + fileSha
                    + " winningCLSha: " + commitToken);
            mNextbitManager.removeConflictPackage(conflictId);
            DeathstarApplication.getBus().post(new SyncTag(conflictId));
            return;
        } else {
            String requestId = UUID.randomUUID().toString();
            SyncEventState state = createSyncRequest(requestId);
            List<String> conflictShas = Arrays.asList(shas);
            restoreFromBlob(state.getId(),
                        conflictId,
                        commitToken,
                        fileSha,
                        conflictShas);
            state.onNetworkIdle();
        }
    }

    /**
     * Each state made here is already registered in the progress store and has a SyncEventCallable
     * done callback when returned, so callers only need to enqueue or idle it.
     */
    final SyncEventState createSyncRequest(String syncId) {
        SyncEventState state = new SyncEventState(syncId);
        this.mProgressStore.addSyncState(state);
        state.addDoneCallback(new SyncEventCallable(this, state));
        return state;
    }
}
