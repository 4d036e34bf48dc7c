/*
 * Runs metric reporting off the callers' threads. The constructor injects the user store, starts a
 * handler thread, creates the Google Analytics tracker and the Segment client, and reads the
 * report-metrics setting. Each track method wraps its arguments in a task object that is given
 * this tracker, and hands it to post, which drops the task while metrics are off.
 * MetricsPreferenceListener keeps metricsEnabled current, and resetAnalyticsClients and
 * identifyUser drop and recreate the clients.
 */
package com.bratano.app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import com.bratano.app.R;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.DeathstarApplication;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.segment.analytics.Analytics;

import javax.inject.Inject;

/**
 * Queues the metric tasks of this package on one background thread. Each track call builds its
 * task at once (so the values are those of the moment) and posts it only while the report-metrics
 * setting is on. The tasks read the Analytics tracker and the Segment client from here, and send
 * nothing while either is null (after ResetFieldsTask).
 */
public class MetricsTracker {

    /** GA v4 field name of the user id. */
    private static final String USER_ID_FIELD = "&uid";

    final Context context;

    /** Written by MetricsPreferenceListener, read on the callers' threads. */
    volatile boolean metricsEnabled;

    volatile Tracker analyticsTracker;
    volatile Analytics analytics;

    @Inject UserDetailsStore mUserDetailsStore;

    private final Handler handler;

    /** SharedPreferences keeps listeners weakly, so this one is held here. */
    private final MetricsPreferenceListener preferenceListener;

    public MetricsTracker(Context context) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);
        this.context = context;

        // Tasks run one at a time on this thread, in the order they were posted.
        HandlerThread handlerThread = new HandlerThread("Metrics Tracker");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        createAnalytics();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as enabled, so metrics are reported until the user turns the
        // setting off.
        metricsEnabled = preferences.getBoolean(
                context.getResources().getString(R.string.pref_key_report_metrics), true);
        preferenceListener = new MetricsPreferenceListener(this);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /** Creates whichever of the two clients ResetFieldsTask has dropped (or both at start). */
    private synchronized void createAnalytics() {
        if (analyticsTracker == null) {
            analyticsTracker = GoogleAnalytics.getInstance(context)
                    .newTracker(context.getResources().getString(R.string.ga_trackingId));
        }
        if (analytics == null) {
            analytics = Analytics.with(context);
        }
    }

    private void post(Runnable task) {
        // The setting is checked when the task is posted, so a task already queued before the
        // setting is turned off still runs.
        if (metricsEnabled) {
            handler.post(task);
        }
    }

    /**
     * Returns null after a reset until identifyUser creates the tracker again.
     */
    public Tracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    /** Tags every later hit of the tracker with the registered user id. */
    public void setUserIdentity(Tracker tracker) {
        String userId = mUserDetailsStore.getRegisterUserId();
        // Without a registered user id the tracker is left as it is, so a previously set id stays
        // in place.
        if (userId != null) {
            tracker.set(USER_ID_FIELD, userId);
        }
    }

    public void trackScreen(String screenName) {
        post(new ScreenViewTask(this, screenName));
    }

    public void trackEvent(String action) {
        // An action with no value reports 0 and a null label.
        post(new ClicksEventTask(this, action, 0, null));
    }

    public void trackEvent(String action, String label) {
        post(new ClicksEventTask(this, action, 0, label));
    }

    public void trackEvent(String action, String label, int value) {
        // ClicksEventTask takes the value before the label, the reverse of this method's parameter
        // order.
        post(new ClicksEventTask(this, action, value, label));
    }

    public void trackEventWithCount(String action, String label, long count) {
        post(new CountersTask(this, action, label, count));
    }

    public void trackTiming(long elapsedMillis, String category, String variable) {
        post(new AnalyticsEventTask(this, category, elapsedMillis, variable, null));
    }

    /** The conflict dialog was cancelled. */
    public void trackConflictDialogCancelled(String packageName) {
        post(new ConflictDialogCancelledTask(this, packageName));
    }

    /** The latest version (the first row) was picked in the conflict dialog. */
    public void trackLatestConflictPicked(String packageName) {
        post(new LatestConflictPickedTask(this, packageName));
    }

    /** The launch waits for a running download/restore. */
    public void trackLaunchBlockedByRestore(String packageName) {
        post(new ConflictBlockedByRestoreTask(this, packageName));
    }

    /** The launch waits for a pending sync. */
    public void trackLaunchBlockedBySync(String packageName) {
        post(new ConflictBlockedBySyncTask(this, packageName));
    }

    /** The conflict dialog is shown. */
    public void trackConflictDialogShown(String packageName) {
        post(new ConflictDialogShownTask(this, packageName));
    }

    public void trackCastFailure(String packageName) {
        post(new AppcastTimeoutTask(this, packageName));
    }

    public void trackAppCastResult(String packageName, int result) {
        post(new AppcastResultTask(this, packageName, result));
    }

    /** A cast was received from another device. */
    public void trackAppcastReceived(String packageName) {
        post(new AppcastReceiveTask(this, packageName));
    }

    /** A received cast launched the app (or not, when it was not in the foreground). */
    public void trackAppLaunchOnReceive(String packageName, boolean foreground) {
        post(new AppLaunchOnReceiveTask(this, packageName, foreground));
    }

    public void trackLongPress() {
        post(new RecentsLongPressTask(this));
    }

    public void trackRecentsStart() {
        post(new RecentsStartedTask(this));
    }

    public void trackRecentsDismiss() {
        post(new RecentsTaskDismissedTask(this));
    }

    /** An app was launched from the lock-screen (AppCast pull) widget. */
    public void trackWidgetPackageLaunch(String packageName) {
        post(new PackageLaunchedTask(this, packageName));
    }

    /** The device is registered: report the installed apps and the storage. */
    public void trackDeviceRegistered() {
        // Two separate tasks, run one after the other on the metrics thread.
        post(new ItemCountTask(this));
        post(new StorageInfoTask(this));
    }

    public void trackInstalledCount(int count) {
        post(new AppCountTask(this, count));
    }

    public void trackScreenState(boolean screenOn) {
        post(new ScreenStateTask(this, screenOn));
    }

    public void trackNetworkStateOnSync(boolean wifi) {
        post(new NetworkStateMetricTask(this, wifi));
    }

    /** Logging out drops both clients; the next registered user starts them again (identifyUser). */
    public void resetAnalyticsClients() {
        // Posted like any metric, so while metrics are off the clients are not dropped.
        post(new ResetFieldsTask(this));
    }

    /** A user id was registered: identify the user to both clients. */
    public void identifyUser() {
        // Runs on the caller's thread before posting, so both clients exist when IdentifyUserTask
        // runs. With metrics off, the clients are still recreated but nobody is identified.
        createAnalytics();
        post(new IdentifyUserTask(this));
    }

    public void trackOperationResult(String operation, String packageName, int result) {
        post(new AppStateSyncResultTask(this, operation, packageName, result));
    }

    public void trackBatteryState(boolean pluggedIn, String plugType, float chargePercent,
            boolean onWifi) {
        post(new PlugEventTask(this, pluggedIn, plugType, chargePercent, onWifi));
    }

    /** A conflict resolution came back still in conflict. */
    public void trackConflictOnResolve(String packageName) {
        post(new ConflictResolveMetricTask(this, packageName));
    }

    /** A commit came back in conflict. */
    public void trackConflictOnCommit(String packageName) {
        post(new ConflictCommitMetricTask(this, packageName));
    }

    public void trackPackageInstallEvent(boolean installed, String packageName) {
        // PackageEventTask takes the package name before the installed flag, the reverse of this
        // method's parameters.
        post(new PackageEventTask(this, packageName, installed));
    }

    public void trackForegroundChange(String packageName, boolean foreground) {
        // AppLaunchTask takes the foreground flag before the package name, the reverse of this
        // method's parameters.
        post(new AppLaunchTask(this, foreground, packageName));
    }
}
