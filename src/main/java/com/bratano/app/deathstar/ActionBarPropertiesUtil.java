/*
 * Works out the cloud-sync badge icon, title text and color for the action bar from sign-in,
 * upload progress, network and sync-group state. Callers construct it with a context whose
 * application object supplies the dependency graph, call refresh to recompute, then read the three
 * getters. Before the first refresh the getters return null, null and 0. Each refresh overwrites
 * all three values, so a result reflects only the state at its last call.
 */
package com.bratano.app.deathstar;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bratano.app.R;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.sync.ConnectivityState;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.SignInHandler;

import javax.inject.Inject;

public class ActionBarPropertiesUtil {
    @Inject DatabaseHelper mDatabaseHelper;
    @Inject NetworkMonitor mNetworkMonitor;
    @Inject SignInHandler mSignInHandler;
    @Inject ProgressStore mProgressStore;

    private Context context;

    private Drawable icon;
    private String title;
    private int color;

    private Drawable syncedIcon;
    private Drawable waitingIcon;
    private Drawable pausedIcon;
    private Drawable syncQuestionIcon;

    /**
     * Injection has to come first because refresh reads all four injected fields; the four badge
     * drawables are loaded once here and reused by every refresh.
     */
    public ActionBarPropertiesUtil(Context context) {
        ((DeathstarApplication) context.getApplicationContext())
                .getObjectGraph()
                .inject(this);
        this.context = context;
        syncedIcon = this.context.getResources().getDrawable(R.drawable.cloud_badge_synced);
        waitingIcon = this.context.getResources().getDrawable(R.drawable.cloud_badge_waiting);
        pausedIcon = this.context.getResources().getDrawable(R.drawable.cloud_badge_paused);
        syncQuestionIcon = this.context.getResources().getDrawable(R.drawable.cloud_badge_sync_question);
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public void refresh(){
        // Any non-zero progress value counts as syncing, whatever its sign or size.
        boolean anySyncing = mProgressStore.getProgress() != 0;

        // Reset to the default blue on every call so the conflict color set further down does not
        // stick once conflicts clear.
        color = context.getResources().getColor(R.color.nextbit_blue);
        int pendingGroupsCount = mDatabaseHelper.getSyncGroupStore().countPendingBackup();

        // Branches are checked in priority order and the first match wins. For example, a
        // signed-in user with zero progress, no network wait, no pending groups and conflicts
        // present gets the question badge and red color, even if some groups also need an upgrade.
        if ((mSignInHandler.getSelectedAccount() == null) || !mSignInHandler.isLoggedIn()) {
            icon = waitingIcon;
            title = context.getString(R.string.action_bar_ready_to_cloudify);
        } else if (anySyncing) {
            Log.i("Deathstar.ActionBar", "Action Bar we have active syncs - showing cloudifying");
            showSyncingAnimation();
        } else if (mNetworkMonitor.getState() == ConnectivityState.WAITING_FOR_WIFI) {
            icon = waitingIcon;
            title = context.getString(R.string.action_bar_wifi);
        } else if (mNetworkMonitor.getState() == ConnectivityState.WAITING_FOR_CONNECTIVITY) {
            icon = waitingIcon;
            title = context.getString(R.string.action_bar_wifi_or_mobile);
        } else if (pendingGroupsCount > 0) {
            Log.i("Deathstar.ActionBar", "Action Bar showing cloudifying because of initial backup");
            showSyncingAnimation();
        } else if (hasConflicts()) {
            icon = syncQuestionIcon;
            title = context.getString(R.string.action_bar_sync_question);
            color = context.getResources().getColor(R.color.nextbit_sync_conflict_light_red);

        } else if (mDatabaseHelper.getSyncGroupStore().getNamesByState(SyncGroupState.NEEDS_UPGRADE).length > 0) {
            icon = pausedIcon;
            title = context.getString(R.string.action_bar_sync_paused);
        } else {
            icon = syncedIcon;
            title = context.getString(R.string.action_bar_cloudified);
        }
    }

    private void showSyncingAnimation(){
        // A new drawable is loaded and started on every call; the resource must be an animation
        // list or the cast throws.
        AnimationDrawable drawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.sync_pinwheel);
        drawable.start();
        icon = drawable;
        title = context.getString(R.string.action_bar_syncing);
    }

    // Conflicts are only reported when automatic conflict resolution is turned off.
    private boolean hasConflicts(){
        // A missing preference reads as true, so conflicts stay hidden until the user has
        // explicitly turned automatic resolution off.
        boolean defaultConflictResolve = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.pref_key_auto_conflict_resolve), true);

        if(defaultConflictResolve){
            return false;
        }else{
            return mDatabaseHelper.getSyncGroupStore().hasConflicts();
        }
    }

}
