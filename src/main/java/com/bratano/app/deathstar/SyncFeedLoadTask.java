/*
 * Builds the sync feed off the main thread and hands it to SyncFeedAdapter. doInBackground makes
 * one item per app with a last sync time, groups cloudified apps by cloudify time, and adds an
 * item for the current device. It then sorts everything with the adapter's titleComparator.
 * onPostExecute swaps the items into the adapter.
 */
package com.bratano.app.deathstar;

import android.os.AsyncTask;
import android.util.Pair;

import com.bratano.app.data.SyncGroupRow;
import com.bratano.app.shared.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SyncFeedLoadTask extends AsyncTask<Void, Void, Void> {
  final SyncFeedAdapter adapter;
  long loadTime;
  List entries;

  SyncFeedLoadTask(SyncFeedAdapter adapter) {
    this.adapter = adapter;
  }

  @Override // android.os.AsyncTask
  protected Void doInBackground(Void... voids) {
    this.loadTime = System.currentTimeMillis();
    this.entries = new ArrayList();
    List<SyncGroupRow> cloudifyCandidates = new ArrayList<>();
    for (SyncGroupRow row : (List<SyncGroupRow>) adapter.mDatabaseHelper.getSyncGroupStore().getAll()) {
      // A time of -1 keeps a row out of that kind of item; sync and cloudify are checked
      // separately.
      if (row.lastSyncTime != -1) {
        this.entries.add(new AppSyncFeedItem(this.adapter.activity, this.loadTime, row.lastSyncTime, row.label, row.iconFile));
      }
      if (row.cloudifiedTime != -1) {
        cloudifyCandidates.add(row);
      }
    }
    // The grouping below needs candidates in ascending cloudifiedTime.
    Collections.sort(cloudifyCandidates, new TimeComparator(this));
    // Worked example: the times 0, 30000, 200000 and 230000 break only between 30000 and 200000.
    // The loop emits a group of the first two, stamped 0, and leaves i at 2. The tail after the
    // loop then emits the last two, stamped 200000.
    int i = 0;
    // Rows created more than a minute apart start a new group
    for (int j = i; j < cloudifyCandidates.size() - 1; j++) {
      if (cloudifyCandidates.get(j + 1).cloudifiedTime - cloudifyCandidates.get(j).cloudifiedTime > 60000) {
        ArrayList iconFiles = new ArrayList();
        ArrayList labels = new ArrayList();
        for (SyncGroupRow row : cloudifyCandidates.subList(i, j + 1)) {
          iconFiles.add(row.iconFile);
          labels.add(row.label);
        }
        this.entries.add(new CloudifiedFeedItem(this.adapter.activity, this.loadTime, cloudifyCandidates.get(i).cloudifiedTime, iconFiles, labels));
        i = j + 1;
      }
    }
    ArrayList iconFiles = new ArrayList();
    ArrayList labels = new ArrayList();
    for (SyncGroupRow row : cloudifyCandidates.subList(i, cloudifyCandidates.size())) {
      iconFiles.add(row.iconFile);
      labels.add(row.label);
    }
    // With no candidates the tail is empty and no cloudified item is added. With one candidate the
    // loop never runs and the tail holds it.
    if (!iconFiles.isEmpty()) {
      this.entries.add(new CloudifiedFeedItem(this.adapter.activity, this.loadTime, cloudifyCandidates.get(i).cloudifiedTime, iconFiles, labels));
    }
    List<Pair<Device, Long>> devices = this.adapter.mDeviceManager.getDeviceList();
    Collections.sort(devices, SyncFeedAdapter.timeComparator);
    int i3 = 0;
    for (Pair<Device, Long> pair : devices) {
      // i3 counts timestamped devices ahead of the current device in the sorted order, so the flag
      // is true only when the current device comes first. Only the current device gets an item.
      if (pair.second.longValue() != -1) {
        Device device = pair.first;
        if (device.isCurrentDevice()) {
          this.entries.add(new DeviceFeedItem(this.adapter.activity, this.loadTime, pair.second.longValue(), device, i3 == 0));
          break;
        }
        i3++;
      }
    }
    Collections.sort(this.entries, SyncFeedAdapter.titleComparator);
    return null;
  }

  protected void onPostExecute(Void aVoid) {
    // Runs on the main thread and replaces the adapter's items in one step before notifying.
    this.adapter.items.clear();
    this.adapter.items.addAll(this.entries);
    this.adapter.lastRefreshTime = this.loadTime;
    this.adapter.notifyDataSetChanged();
  }
}
