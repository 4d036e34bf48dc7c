/*
 * Resumes syncing: it applies blacklistWhitelisted to the sync group store, replaces
 * PendingEventQueue's contents with the returned list, then broadcasts a sync request tagged with
 * a fresh random UUID.
 */
package com.bratano.app.serversync;

import com.bratano.app.data.SyncGroupStore;
import com.bratano.app.service.ServiceBroadcasts;

import java.util.List;
import java.util.UUID;

/**
 * Indicates that we need to resume syncing.
 */
class SyncRequestTask implements Runnable {
  final CoordinatorService service;
  final boolean resetOnOff;

  SyncRequestTask(CoordinatorService service, boolean resetOnOff) {
    this.service = service;
    this.resetOnOff = resetOnOff;
  }

  @Override
  public void run() {
    SyncGroupStore db = this.service.mDatabaseHelper.getSyncGroupStore();
    List whitelisted = db.blacklistWhitelisted(resetOnOff);
    // Replaced before the broadcast, so the queue already holds the new list when the request goes
    // out.
    PendingEventQueue.replace(whitelisted);

    String syncTrigger = UUID.randomUUID().toString();
    ServiceBroadcasts.sendSyncRequest(service.getApplicationContext(), syncTrigger, null);
  }
}
