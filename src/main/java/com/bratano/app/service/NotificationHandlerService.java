/*
 * Handles intents fired by the app's notifications, one at a time on the IntentService worker
 * thread. onHandleIntent matches the action string and routes it to a handler that updates
 * notification state through NotificationIconManager or the sync group store, and click actions
 * also open MainActivity. Dependencies are injected in onCreate, which runs before any intent is
 * handled, and intents with unknown actions are ignored.
 */
package com.bratano.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.deathstar.MainActivity;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NotificationIconManager;

import dagger.ObjectGraph;

import java.util.ArrayList;

import javax.inject.Inject;

public class NotificationHandlerService extends IntentService {
    @Inject DatabaseHelper mDatabaseHelper;
    @Inject NotificationIconManager mNotificationIconManager;
    @Inject MetricsTracker mMetricsTracker;

    public NotificationHandlerService() {
        // The name labels the worker thread that IntentService creates.
        super("Notification Handler");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeathstarApplication app = (DeathstarApplication) getApplication();
        ObjectGraph objectGraph = app.getObjectGraph();
        objectGraph.inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Calling equals on the constant means a null action matches nothing instead of throwing.
        if ("com.bratano.app.intent.action.INITIAL_CLOUDIFIED_NOTIFICATION_CLEARED".equals(intent.getAction())) {
            onInitialCloudifiedCleared();
        } else if ("com.bratano.app.intent.action.INITIAL_CLOUDIFIED_NOTIFICATION_CLICKED".equals(intent.getAction())) {
            onInitialCloudifiedClicked(intent);
        } else if ("com.bratano.app.intent.action.CLOUDIFIED_NOTIFICATION_CLEARED".equals(intent.getAction())) {
            onCloudifiedCleared(intent.getStringArrayListExtra("packageNames"));
        } else if ("com.bratano.app.intent.action.CLOUDIFIED_NOTIFICATION_CLICKED".equals(intent.getAction())) {
            onCloudifiedClicked(intent.getStringArrayListExtra("packageNames"));
        } else if ("com.bratano.app.intent.action.READY_TO_CLOUDIFY_CLEARED".equals(intent.getAction())) {
            onReadyToCloudifyCleared(intent);
        } else if ("com.bratano.app.intent.action.READY_TO_CLOUDIFY_CLICKED".equals(intent.getAction())) {
            onReadyToCloudifyClicked(intent);
        }
    }

    /**
     * A ready-to-cloudify click cancels that notification, marks the listed packages as notified,
     * then opens MainActivity with the "com.bratano.app.OPEN_APPS" action.
     */
    private void onReadyToCloudifyClicked(Intent intent) {
        mNotificationIconManager.cancelReadyToCloudify();

        // Mark the packages' notifications as cleared
        markPackagesCleared(intent.getStringArrayListExtra("packageNames"));

        // Open the main activity so the user can see the apps he just cloudified.
        Intent i = new Intent("com.bratano.app.OPEN_APPS");
        i.setClass(this, MainActivity.class);
        // setFlags replaces any flags on the new intent. NEW_TASK is needed to start an activity
        // from a service context, and CLEAR_TOP brings an existing MainActivity to the top instead
        // of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void onReadyToCloudifyCleared(Intent intent) {
        markPackagesCleared(intent.getStringArrayListExtra("packageNames"));
    }

    private void markPackagesCleared(ArrayList<String> packageNames) {
        // A null or empty list skips the database call, so a notification without the extra
        // changes nothing.
        if (packageNames != null && !packageNames.isEmpty()) {
            mDatabaseHelper.getSyncGroupStore().markReadyNotified(packageNames);
        }
    }

    private void onInitialCloudifiedCleared() {
        mNotificationIconManager.markCloudifyingNotificationShown();
    }

    /**
     * Records a screen view, and records a NotificationClicked event only when the notification
     * carried a non-empty state extra. It then marks the cloudifying notification shown and
     * cancels backup progress before opening MainActivity.
     */
    private void onInitialCloudifiedClicked(Intent intent) {
        mMetricsTracker.trackScreen("Skyward.NotificationHandlerService");
        final String state = intent.getStringExtra("com.bratano.app.notif_state");
        if (state != null && !state.isEmpty()) {
            mMetricsTracker.trackEvent("NotificationClicked", state);
        }

        mNotificationIconManager.markCloudifyingNotificationShown();
        mNotificationIconManager.cancelBackupProgress();

        // Start activity in main task
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void onCloudifiedClicked(ArrayList<String> packageNames) {
        // Clicked and cleared both acknowledge the listed packages; only the click also opens the
        // sync feed through the OPEN_SYNC_FEED action.
        mDatabaseHelper.getSyncGroupStore().acknowledgeNotify(packageNames);

        // Start activity in main task
        Intent i = new Intent(this, MainActivity.class);
        i.setAction("com.bratano.app.OPEN_SYNC_FEED");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void onCloudifiedCleared(ArrayList<String> packageNames) {
        mDatabaseHelper.getSyncGroupStore().acknowledgeNotify(packageNames);
    }

}
