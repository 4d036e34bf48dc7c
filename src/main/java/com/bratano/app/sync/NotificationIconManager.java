/*
 * Posts, updates and cancels the app's notifications, each kind under its own fixed id: 1 for sync
 * status, 2 for version mismatch, 3 for backup progress, 4 for ready to cloudify and 5 for
 * cloudified apps. The constructor injects its stores and monitors from the application's object
 * graph and registers the instance as a ProgressStore listener. From then on, each progress change
 * calls refreshProgress, which hands the work to a new SyncStateTask. Backup progress is read and
 * drawn under a shared lock, and the drawing keeps state between calls in progressNotification and
 * finishedNotificationShown. unregisterListener stops the progress callbacks.
 */
package com.bratano.app.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.bratano.app.R;
import com.bratano.app.agreements.IntentFactory;
import com.bratano.app.agreements.PackageUtils;
import com.bratano.app.data.CloudifyState;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.NotifyState;
import com.bratano.app.data.ProgressListener;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.data.SyncGroupRow;
import com.bratano.app.data.SyncGroupStore;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.deathstar.MainActivity;
import com.bratano.app.service.NotificationHandlerService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class NotificationIconManager implements ProgressListener {

    /**
     * Filled by the inject call in the constructor and null before it, so nothing may touch them
     * earlier.
     */
    @Inject ProgressStore mProgressStore;
    @Inject DatabaseHelper mDatabaseHelper;
    @Inject NetworkMonitor mNetworkMonitor;
    @Inject SignInHandler mSignInHandler;

    private NotificationManager notificationManager;
    /**
     * Kept between progress draws so the same notification is reposted with a new content view;
     * set back to null once the finished notification is posted, so the next batch builds a fresh
     * one.
     */
    private Notification progressNotification;
    private final Context context;
    /**
     * Serialises the backup progress read and draw, the cancels of ids 2 and 3, and the write of
     * the dismissed flag.
     */
    private final Object lock = new Object();
    /**
     * Volatile so a toggle on one thread is seen by showStatusNotification on another; it starts
     * false, so no status notification shows until the first toggleEnabled call.
     */
    private volatile boolean enabled;
    /**
     * Makes the finished notification appear once per batch; updateBackupProgress resets it
     * whenever any backup is pending again.
     */
    private boolean finishedNotificationShown;

    /**
     * Injection must come before addListener, which dereferences the injected store; only the
     * application context is stored.
     */
    public NotificationIconManager(Context context) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);
        this.context = context.getApplicationContext();
        this.progressNotification = null;
        mProgressStore.addListener(this);
        this.notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Removes the listener the constructor registered; until this is called, every progress change
     * triggers refreshProgress.
     */
    public void unregisterListener() {
        mProgressStore.removeListener(this);
    }

    @Override
    public void onProgressChanged() {
        refreshProgress();
    }

    /**
     * Flips the flag and returns the new value. Disabling cancels only the status notification (id
     * 1); enabling schedules a progress refresh rather than reposting a status notification.
     */
    public boolean toggleEnabled() {
        enabled = !enabled;

        if (!enabled) {
            notificationManager.cancel(1);
        } else {
            refreshProgress();
        }

        return enabled;
    }

    public void refreshProgress() {
        new SyncStateTask(this).execute();
    }

    /**
     * Reads the pending and completed counts, draws from them and returns the pending count.
     * Example: 2 pending and 3 completed give a total of 5, a bar at 3 of 5 and a return of 2; 0
     * pending and 4 completed reach the finished branch.
     */
    final int updateBackupProgress() {
        synchronized (lock) {
            SyncGroupStore syncGroupStore = mDatabaseHelper.getSyncGroupStore();

            int pendingBackupCount = syncGroupStore.countPendingBackup();
            int finishedBackupCount = syncGroupStore.countSyncCompleted();
            if (pendingBackupCount > 0) {
                // Ensure this gets redrawn next time nothing is pending.
                finishedNotificationShown = false;
            }

            int totalBackupCount = pendingBackupCount + finishedBackupCount;
            drawBackupProgressNotification(totalBackupCount, finishedBackupCount);
            return pendingBackupCount;
        }
    }

    /**
     * Tests its gates in order and returns at the first that matches; only a call that passes them
     * all posts id 3.
     */
    private void drawBackupProgressNotification(int totalBackupCount, int finishedBackupCount) {
        String log = String.format("drawBackupProgressNotification() totalBackups=%d finished=%d",
                totalBackupCount, finishedBackupCount);

        // Nothing is drawn until at least one backup has completed, and an empty store draws
        // nothing either.
        if (totalBackupCount == 0 || finishedBackupCount == 0) {
            return;
        }

        if (finishedNotificationShown) {
            // Done showing the finished notification
            return;
        }

        // When offline, id 3 is cancelled and nothing new is drawn, whatever the counts.
        if (!mNetworkMonitor.isConnected()) {
            // Clear any existing notification
            notificationManager.cancel(3);
            return;
        }

        // Once markCloudifyingNotificationShown has stored this flag, no further id 3 notification
        // is posted here, though the offline cancel above still runs.
        SharedPreferences settings = context.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
        boolean cloudifyingNotificationDismissed= settings.getBoolean("CloudifyingNotificationPref", false);
        if (cloudifyingNotificationDismissed){
            // we've already shown this notification once, so nothing else to do here
            return;
        }

        // Zero pending means every counted group is done: total 4 with finished 4 takes this
        // branch, while total 5 with finished 3 takes the progress branch.
        if (totalBackupCount - finishedBackupCount == 0) {
            progressNotification = null;
            Intent intent = new Intent("com.bratano.app.intent.action.INITIAL_CLOUDIFIED_NOTIFICATION_CLICKED");
            intent.setClass(context, NotificationHandlerService.class);
            intent.putExtra("com.bratano.app.notif_state", "Sync finished");
            // Request code 0 with this action stays distinct from the other service
            // PendingIntents, because PendingIntent matching compares the action but not the
            // extras.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Finished - avoid showing task as in-progress.
            Notification.Builder notifBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_cloud_notif_synced)
                    .setOngoing(false)
                    .setContentTitle(context.getString(R.string.notify_backup_finished_title,
                            context.getString(R.string.app_name), totalBackupCount))
                    .setContentText(context.getString(R.string.notify_backup_complete_content))
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(createInitialClearedIntent());
            notificationManager.notify(3, notifBuilder.build());
            // Later calls now return early at the finishedNotificationShown gate until
            // updateBackupProgress sees pending work again.
            finishedNotificationShown = true;
        } else {
            // A new RemoteViews is built on every call, so the text and bar always show the
            // current counts.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_backup_progress);
            contentView.setTextViewText(R.id.notification_text,
                    context.getString(R.string.notify_backup_progress_text, totalBackupCount));
            // A determinate bar with the total as its maximum and the finished count as its
            // progress; total 5 and finished 3 fill three fifths of it.
            contentView.setProgressBar(R.id.notification_progress_bar, totalBackupCount, finishedBackupCount, false);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("com.bratano.app.notif_state","HELLO");
            // Request code 3 keeps this apart from the other MainActivity PendingIntents, so
            // FLAG_UPDATE_CURRENT applies the newest extras only to this notification.
            PendingIntent pendingIntent= PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The notification object is built once per batch; later calls only swap its content
            // view.
            if (progressNotification == null) {

                progressNotification  = new Notification.Builder(context)
                        .setSmallIcon(SyncNotificationState.SYNCING.getIconResId())
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
            }

            // Setting the custom layout and notifying again under the same id refreshes the bar in
            // place.
            progressNotification.contentView = contentView;
            notificationManager.notify(3, progressNotification);
        }
    }

    /**
     * Posts or clears the cloudified summary (id 5) from groups whose notify state is SYNCED. No
     * rows cancels it; one row with a non-empty label names that app; otherwise a plural message
     * carries the row count. Example: three rows give the plural form with 3, and one row with an
     * empty label gives it with 1.
     */
    public void showCloudifiedNotification() {

        SyncGroupStore syncGroupStore = mDatabaseHelper.getSyncGroupStore();
        List<SyncGroupRow> rows = syncGroupStore.getByNotifyState(new NotifyState[]{NotifyState.SYNCED});
        if (rows.isEmpty()) {
            // Nothing to do.
            cancelCloudifiedNotification();
            return;
        }

        ArrayList<String> packageNames = SyncGroupStore.extractPackageNames(rows);
        String appLabel = null;
        if (rows.size() == 1) {
            appLabel = rows.get(0).label;
        }

        String message = null;
        if (!TextUtils.isEmpty(appLabel)) {
            message = context.getString(R.string.cloudified_text_app_label, appLabel);
        }
        if (message == null) {
            message = context.getResources().getQuantityString(R.plurals.cloudified_text_app_count, rows.size(),
                    rows.size());
        }

        // Click and clear go to the same service with request code 0 but different actions, so
        // they are two separate PendingIntents; both carry the package names.
        Intent clickIntent = new Intent("com.bratano.app.intent.action.CLOUDIFIED_NOTIFICATION_CLICKED");
        clickIntent.putStringArrayListExtra("packageNames", packageNames);
        clickIntent.setClass(context, NotificationHandlerService.class);
        PendingIntent clickPendingIntent = PendingIntent.getService(
                context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent clearedIntent = new Intent("com.bratano.app.intent.action.CLOUDIFIED_NOTIFICATION_CLEARED");
        clearedIntent.putStringArrayListExtra("packageNames", packageNames);
        clearedIntent.setClass(context, NotificationHandlerService.class);
        PendingIntent clearedPendingIntent = PendingIntent.getService(
                context, 0, clearedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notifiBuilder = new Notification.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_cloud_notif_synced)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(clickPendingIntent)
                .setDeleteIntent(clearedPendingIntent);
        notificationManager.notify(5, notifiBuilder.build());
    }

    private void cancelCloudifiedNotification() {
        notificationManager.cancel(5);
    }

    /**
     * Posts the status notification (id 1) only when an account name is set and status
     * notifications are enabled; otherwise it returns without posting or cancelling. The state's
     * enum name reaches MainActivity as an extra.
     */
    void showStatusNotification(SyncNotificationState type) {
        final boolean isLoggedIn = mSignInHandler.isLoggedIn();
        if (!isLoggedIn) {
            Log.i("Nextbit.NotificationIconManager", "Notification Type: (not showing)"
                    + type.getTitleResId() + " isAllowed ?  isLoggedIn ? " + isLoggedIn);
            return;
        }
        else if (!enabled) {
            return;
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("com.bratano.app.notif_state", type.name());
        // Request code 0 keeps this apart from the progress (3) and group mismatch (2)
        // MainActivity intents, and FLAG_UPDATE_CURRENT puts the newest state name on it.
        PendingIntent pendingIntent= PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notifiBuilder = new Notification.Builder(context)
                .setSmallIcon(type.getIconResId())
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentTitle(context.getString(type.getTitleResId()))
                .setContentText(context.getString(R.string.app_name))
                .setContentIntent(pendingIntent);

        notificationManager.notify(1, notifiBuilder.build());
    }

    /**
     * Cancels every notification this app has posted, including those not made by this class.
     */
    public void cancelAllNotifications() {
        notificationManager.cancelAll();
    }

    /**
     * Posts the single-app version mismatch notice under id 2 only when an account name is set;
     * the title and body resources are format strings filled with the app label. It shares id 2
     * with showGroupVersionMismatch, so whichever runs last is the one shown.
     */
    public void showAppVersionMismatch(String appLabel, String appPkg, String appVer) {
        final boolean isLoggedIn = mSignInHandler.isLoggedIn();
        if (!isLoggedIn) {
            Log.i("Nextbit.NotificationIconManager", "Mismatch version notification"
                    + " not showing because isLoggedIn: " + isLoggedIn);
            return;
        }
        final SyncNotificationState type = SyncNotificationState.APP_VERSION_MISMATCH;

        Intent intent = IntentFactory.createVersionMismatchIntent(context, appPkg, appVer);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notifBuilder = new Notification.Builder(context)
                .setSmallIcon(type.getIconResId())
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentTitle(String.format(context.getString(type.getTitleResId()), appLabel))
                .setContentIntent(pendingIntent)
                .setStyle(new Notification.BigTextStyle().bigText(
                        String.format(context.getString(R.string.notify_version_mismatch_text), appLabel)));

        notificationManager.notify(2, notifBuilder.build());
    }

    /**
     * Same login gate and id as showAppVersionMismatch, but the title and body are formatted with
     * count and a click opens MainActivity.
     */
    public void showGroupVersionMismatch(int count) {
        final boolean isLoggedIn = mSignInHandler.isLoggedIn();
        if (!isLoggedIn) {
            Log.i("Nextbit.NotificationIconManager", "Mismatch version notification"
                    + " not showing because isLoggedIn: " + isLoggedIn);
            return;
        }
        final SyncNotificationState type = SyncNotificationState.GROUP_APP_VERSION_MISMATCH;

        Intent intent = new Intent(context, MainActivity.class);
        // Request code 2 keeps this MainActivity intent apart from the request 0 and 3 ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notifBuilder = new Notification.Builder(context)
                .setSmallIcon(type.getIconResId())
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentTitle(String.format(context.getString(type.getTitleResId()), count))
                .setContentIntent(pendingIntent)
                .setStyle(new Notification.BigTextStyle().bigText(
                        String.format(context.getString(R.string.notify_group_version_mismatch_text), count)));

        notificationManager.notify(2, notifBuilder.build());
    }

    /**
     * Runs under the shared lock, serialised with the backup progress update.
     */
    public void cancelVersionMismatch() {
        synchronized (lock) {
            notificationManager.cancel(2);
        }
    }

    /**
     * Cannot interleave with updateBackupProgress, but a later update may post id 3 again if its
     * gates pass.
     */
    public void cancelBackupProgress() {
        synchronized (lock) {
            notificationManager.cancel(3);
        }
    }

    /**
     * Written under lock. apply() makes the value visible in this process at once, so
     * drawBackupProgressNotification stops drawing from its next call.
     */
    public void markCloudifyingNotificationShown(){
        synchronized (lock) {
            final SharedPreferences settings = context.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
            settings.edit().putBoolean("CloudifyingNotificationPref", true).apply();
        }
    }

    /**
     * FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this action before creating the
     * new one, so the old one can no longer fire.
     */
    private PendingIntent createInitialClearedIntent() {
        Intent clearedIntent = new Intent("com.bratano.app.intent.action.INITIAL_CLOUDIFIED_NOTIFICATION_CLEARED");
        clearedIntent.setClass(context, NotificationHandlerService.class);
        return PendingIntent.getService(context, 0, clearedIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Posts or clears the ready-to-cloudify notice (id 4). It goes on only if at least one ready
     * group's cloudify state is READY. The message names the app when exactly one package name is
     * extracted and its label is non-null; otherwise it uses a plural form with the package count.
     */
    public void showReadyToCloudifyNotification() {
        SyncGroupStore syncGroupStore = mDatabaseHelper.getSyncGroupStore();
        List<SyncGroupRow> rows = syncGroupStore.getReadyGroups();
        if (!hasReadyToCloudify(rows)) {
            // Nothing to do.
            cancelReadyToCloudify();
            return;
        }

        ArrayList<String> packageNames = SyncGroupStore.extractPackageNames(rows);
        String appLabel = null;
        // The count comes from the extracted package names, not from the rows; two names give the
        // plural form with 2.
        int totalReadyCloudifyCount = packageNames.size();
        if (totalReadyCloudifyCount == 1) {
            String firstPackageName = packageNames.get(0);
            appLabel = PackageUtils.getAppLabel(context, firstPackageName);
        }

        String message;
        // A non-null label is used even if it is empty; only null falls back to the plural form.
        if (appLabel != null) {
            message = context.getString(R.string.notify_ready_to_cloudify_text_app_label, appLabel);
        } else {
            message = context.getResources().getQuantityString(
                    R.plurals.notify_ready_to_cloudify_text_app_count, totalReadyCloudifyCount,
                    totalReadyCloudifyCount);
        }

        // As with the cloudified notice, click and clear differ only by action, which keeps their
        // request code 0 PendingIntents separate.
        Intent clickIntent = new Intent("com.bratano.app.intent.action.READY_TO_CLOUDIFY_CLICKED");
        clickIntent.putStringArrayListExtra("packageNames", packageNames);
        clickIntent.setClass(context, NotificationHandlerService.class);
        PendingIntent clickPendingIntent = PendingIntent.getService(
                context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent clearedIntent = new Intent("com.bratano.app.intent.action.READY_TO_CLOUDIFY_CLEARED");
        clearedIntent.putStringArrayListExtra("packageNames", packageNames);
        clearedIntent.setClass(context, NotificationHandlerService.class);
        PendingIntent clearedPendingIntent = PendingIntent.getService(
                context, 0, clearedIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification.Builder notifiBuilder = new Notification.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_cloud_notif_waiting)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(clickPendingIntent)
                .setDeleteIntent(clearedPendingIntent);
        notificationManager.notify(4,
                notifiBuilder.build());

    }

    /**
     * True as soon as any row is READY; an empty list gives false.
     */
    private boolean hasReadyToCloudify(List<SyncGroupRow> rows) {
        for (SyncGroupRow row : rows) {
            if (row.cloudifyState == CloudifyState.READY) {
                return true;
            }
        }
        return false;
    }

    public void cancelReadyToCloudify() {
        notificationManager.cancel(4);
    }
}
