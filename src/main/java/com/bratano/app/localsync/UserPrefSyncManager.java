/*
 * Syncs one preference, the auto conflict resolve flag, between default SharedPreferences and the
 * key-value store. A local change to it queues a PrefWriteTask. A change to sync type 3 queues a
 * PrefLoadTask, which writes stored records back through applyRecord. Both tasks run in post order
 * on a private high-priority HandlerThread.
 */
package com.bratano.app.localsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bratano.app.R;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.KvRecord;
import com.bratano.app.deathstar.DeathstarApplication;

import javax.inject.Inject;

public final class UserPrefSyncManager implements OnSharedPreferenceChangeListener {

    final Context context;

    private final Handler handler;

    @Inject DatabaseHelper mDatabaseHelper;

    public UserPrefSyncManager(Context context) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);

        this.context = context;

        HandlerThread handlerThread = new HandlerThread("User Prefs Sync");
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        PreferenceManager.getDefaultSharedPreferences(this.context).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The contains check skips removals, so deleting the key never writes a record.
        if (isAutoResolveKey(key) && sharedPreferences.contains(key)) {
            String value = readPreferenceValue(sharedPreferences, key);

            if (value != null) { // Only if we understand that key
                handler.post(new PrefWriteTask(this, key, value));
            }
        }
    }

    private boolean isAutoResolveKey(String key) {
        return getStringResource(R.string.pref_key_auto_conflict_resolve).equals(key);
    }

    private String getStringResource(int resId) {
        return context.getResources().getString(resId);
    }

    private String readPreferenceValue(SharedPreferences sharedPrefs, String key) {
        if (getStringResource(R.string.pref_key_auto_conflict_resolve).equals(key)) {
            // Stored as the text "true" or "false", defaulting to true.
            return String.valueOf(sharedPrefs.getBoolean(key, true));
        } else {
            Log.e("Nextbit.UserPrefSyncManager", "Trying to sync unknown preference: " + key);
            return null;
        }
    }

    void applyRecord(Editor prefsEditor, KvRecord record) {
        String key = new String(record.getKey());
        // Records with any other key are ignored. parseBoolean returns false for any text other
        // than "true", ignoring case.
        if (getStringResource(R.string.pref_key_auto_conflict_resolve).equals(key)) {
            String strVal = new String(record.getValue());
            prefsEditor.putBoolean(key, Boolean.parseBoolean(strVal));
        }
    }

    public void onSyncTypesChanged(int[] syncTypes) {
        boolean isUserPrefsChanged = false;
        for(int type : syncTypes) {
            // change list type under which user preferences are stored
            if (type == 3) {
                isUserPrefsChanged = true;
            }
        }
        // At most one load is posted per call, even if type 3 appears several times.
        if (isUserPrefsChanged) {
            handler.post(new PrefLoadTask(this));
        }
    }

}
