/*
 * Keeps one SortedAppList in step with an AppFilter as sync-group rows change, and holds one
 * shared instance of each of the four filters.
 */
package com.bratano.app.deathstar.adapters;

import com.bratano.app.data.SyncGroupListenerAdapter;
import com.bratano.app.data.SyncGroupRow;

/**
 * Simple Listener for adding/updating/removing items from the application list.
 */
public class CloudStateTracker extends SyncGroupListenerAdapter {
  private final AppFilter filter;
  private final SortedAppList appList;

  public static final AppFilter cloudifiedFilter = new CloudifiedFilter();
  public static final AppFilter readyToCloudifyFilter = new ReadyToCloudifyFilter();
  public static final AppFilter uncloudifiedFilter = new UncloudifiedFilter();
  public static final AppFilter deactivatedFilter = new DeactivatedFilter();

  public CloudStateTracker(AppFilter filter, SortedAppList appList) {
    this.filter = filter;
    this.appList = appList;
  }

  private boolean matches(SyncGroupRow row) {
    return filter.accepts(row);
  }

  @Override
  public void onSyncGroupStateChanged(SyncGroupRow row, String reason) {
    // Position is looked up before filtering, -1 meaning absent. For example, a row turning
    // CLOUDIFIED is removed by a tracker using uncloudifiedFilter and added by one using
    // cloudifiedFilter.
    int index = appList.indexOf(row);
    if (!matches(row)) {
      if (index != -1) {
        appList.remove(row);
      }
    } else {
      if (index != -1) {
        appList.replace(row);
      } else {
        appList.addItem(row);
      }
    }
  }

  @Override
  public void onStoreChanged() {
    // A store change empties the list.
    appList.clear();
  }
}
