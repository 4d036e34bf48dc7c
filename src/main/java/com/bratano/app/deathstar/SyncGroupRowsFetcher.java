/*
 * Loads every row of the sync group store off the main thread and passes the list to an
 * EntriesCallback. It also records how long the load took and how many rows came back. AsyncTask
 * runs onPreExecute, doInBackground and onPostExecute in that order, the first and last on the
 * main thread.
 */
package com.bratano.app.deathstar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.sync.MetricsTracker;

import java.util.List;

import javax.inject.Inject;

public class SyncGroupRowsFetcher extends AsyncTask<Void, Void, List> {
    @Inject DatabaseHelper mDatabaseHelper;
    @Inject MetricsTracker mMetricsTracker;

    private final EntriesCallback callback;
    private long startTime;
    private long endTime;

    public SyncGroupRowsFetcher(Context context, EntriesCallback callback) {
        ((DeathstarApplication)context.getApplicationContext()).getObjectGraph().inject(this);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // elapsedRealtime is monotonic, so wall-clock changes do not distort the measured span.
        this.startTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected List doInBackground(Void... params) {
        return mDatabaseHelper.getSyncGroupStore().getAll();
    }

    @Override
    protected void onPostExecute(List rows) {
        this.endTime = SystemClock.elapsedRealtime();

        // Time taken to load the rows
        mMetricsTracker.trackTiming(endTime - startTime, "AppListAdapter", "LoadAllApps");
        // Number of rows loaded
        mMetricsTracker.trackEventWithCount("AppListAdapter", "LoadAllApps", rows.size());

        // A cancelled task never reaches onPostExecute, so neither the metrics nor the callback
        // fire.
        callback.onEntries(rows);
    }
}
