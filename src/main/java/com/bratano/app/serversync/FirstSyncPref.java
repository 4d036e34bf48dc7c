/*
 * Keeps one boolean under a fixed key in a private SharedPreferences file. The file is opened by
 * name on every call, so all instances in the app read and write the same flag.
 */
package com.bratano.app.serversync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class to manage updates and reads of the first sync flag in shared
 * preferences.
 *
 */
public class FirstSyncPref {

    /**
     * The context is kept as passed and not reduced to the application context, so this object
     * holds on to whatever context it was given.
     */
    private final Context context;

    public FirstSyncPref(Context context) {
        this.context = context;
    }

    /**
     * Returns the first sync flag, true if it was never set.
     */
    public boolean isFirstSync() {
        // The default of true applies whenever the key has never been written.
        SharedPreferences pref = context.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
        return pref.getBoolean("isFirstSync", true);
    }

    /**
     * Sets the first sync flag back to true, so the next sync counts as a first sync again.
     */
    public void resetFirstSync() {
        setFirstSync(true);
    }

    public void setFirstSync(boolean isFirstSync) {
        SharedPreferences.Editor pref = context.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE).edit();
        pref.putBoolean("isFirstSync", isFirstSync);
        // apply() updates memory at once, while the disk write completes asynchronously.
        pref.apply();
    }
}
