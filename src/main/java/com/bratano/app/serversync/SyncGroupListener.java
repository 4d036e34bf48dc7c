/*
 * Callback for code watching sync-group changes; receives the changed group's id.
 */
package com.bratano.app.serversync;

public interface SyncGroupListener {
  void onSyncGroupChanged(long syncGroupId);
}
