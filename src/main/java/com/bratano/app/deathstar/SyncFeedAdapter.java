/*
 * Backs a ListView with the FeedItem entries in items. It reloads them through SyncFeedLoadTask on
 * construction, when a sync group's state or the device set changes, and when refreshIfStale finds
 * the last refresh over a minute old. A store change empties the list at once and redraws it. The
 * constructor registers the adapter as a listener on the DeviceManager and the sync group store,
 * and unregisterListeners undoes both registrations.
 */
package com.bratano.app.deathstar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.SyncGroupListener;
import com.bratano.app.data.SyncGroupRow;
import com.bratano.app.localsync.DeviceChangeListener;
import com.bratano.app.localsync.DeviceManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class SyncFeedAdapter extends BaseAdapter implements SyncGroupListener, DeviceChangeListener {
    final Activity activity;
    final List items;

    @Inject DatabaseHelper mDatabaseHelper;
    @Inject DeviceManager mDeviceManager;

    static Comparator titleComparator = new FeedItemComparator();
    static Comparator timeComparator = new PairSecondComparator();
    long lastRefreshTime;

    public void unregisterListeners() {
        mDeviceManager.removeListener(this);
        mDatabaseHelper.getSyncGroupStore().removeListener(this);
    }

    @Override
    public void onSyncGroupStateChanged(SyncGroupRow syncGroupRow, String reason) {
        new SyncFeedLoadTask(this).execute(new Void[0]);
    }

    @Override
    public void onStoreChanged() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onStoreError() {
    }

    @Override
    public void onProgress(int whitelistedCount, int foundCount) {
    }

    @Override
    public void onDevicesChanged() {
        new SyncFeedLoadTask(this).execute(new Void[0]);
    }

    SyncFeedAdapter(Activity activity) {
        ((DeathstarApplication) activity.getApplication()).getObjectGraph().inject(this);
        this.activity = activity;
        this.items = new ArrayList();
        new SyncFeedLoadTask(this).execute(new Void[0]);
        mDatabaseHelper.getSyncGroupStore().addListener(this);
        mDeviceManager.addListener(this);
    }

    @Override
    public int getViewTypeCount() {
        return FeedItemType.values().length;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return getFeedItem(index);
    }

    public FeedItem getFeedItem(int index) {
        return (FeedItem) items.get(index);
    }

    @Override
    public int getItemViewType(int index) {
        // The ordinal runs from 0 to values().length - 1, which stays within the count that
        // getViewTypeCount declares.
        return getFeedItem(index).getType().ordinal();
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public boolean isEnabled(int index) {
        // Every row is disabled, so rows do not respond to taps or selection.
        return false;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        FeedItem feedItem = getFeedItem(index);
        // A recycled view is reused only when its tag holds the same FeedItemType name as this
        // item. Otherwise a fresh view is created and tagged.
        if (view == null || !view.getTag().equals(feedItem.getType().name())) {
            view = feedItem.createView(parent);
            view.setTag(feedItem.getType().name());
        }
        feedItem.bindView(view);
        return view;
    }

    public void refreshIfStale() {
        // For example, with lastRefreshTime at 1,000,000 ms, a load starts only once the clock
        // passes 1,060,000 ms. At 0, the first call always loads.
        long nextRefreshTime = lastRefreshTime + 60*1000;
        if (System.currentTimeMillis() > nextRefreshTime) {
            new SyncFeedLoadTask(this).execute(new Void[0]);
        }
    }
}
