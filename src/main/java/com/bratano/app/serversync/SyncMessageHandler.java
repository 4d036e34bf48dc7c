/*
 * Runs batched server syncs on the handler's looper. Callers add group ids to
 * SyncManager.pendingGroupIds under manager.lock, and each message drains the set and runs a
 * SyncWorker for all of them under a wake lock. A completion broadcast then lists the synced ids.
 */
package com.bratano.app.serversync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.bratano.app.service.ServiceBroadcasts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

class SyncMessageHandler extends Handler {
  final SyncManager manager;

  public SyncMessageHandler(SyncManager manager, Looper looper) {
    super(looper);
    this.manager = manager;
  }

  public void handleMessage(Message msg) {
    HashSet syncIds;
    // The set is copied and cleared under the lock, so ids added during a sync wait for a later
    // message instead of being lost. Several messages queued for one batch therefore cost one
    // sync.
    synchronized(this.manager.lock) {
      if(this.manager.pendingGroupIds.isEmpty()) {
        return;
      }

      syncIds = new HashSet(this.manager.pendingGroupIds);
      this.manager.pendingGroupIds.clear();
      this.manager.running = true;
    }

    this.performSync(syncIds);
  }

  private void performSync(Set syncIds) {
    PowerManager powerManager = (PowerManager)this.manager.context.getSystemService("power");
    // Level 1 is a partial wake lock, keeping the CPU awake while the screen may be off.
    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, "Acme.SyncManager");

    try {
      wakeLock.acquire();
      (new SyncWorker(this.manager.context, syncIds)).run();
    } finally {
      // This cleanup runs even if the worker throws: the lock is released, running is reset and
      // the completion broadcast still goes out.
      wakeLock.release();
      synchronized(this.manager.lock) {
        this.manager.running = false;
      }

      Log.i("Acme.SyncManager", "notifying server sync complete for syncIds " + syncIds);
      ServiceBroadcasts.sendServerSyncComplete(this.manager.context, new ArrayList(syncIds));
    }

  }
}
