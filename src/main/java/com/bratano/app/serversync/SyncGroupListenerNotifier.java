/*
 * Passes one sync-group id to each listener registered in a metadata store.
 */
package com.bratano.app.serversync;

import java.util.Iterator;

class SyncGroupListenerNotifier implements Runnable {
  final SyncGroupMetadataStore store;
  final long syncGroupId;

  SyncGroupListenerNotifier(SyncGroupMetadataStore store, long syncGroupId) {
    this.store = store;
    this.syncGroupId = syncGroupId;
  }

  public void run() {
    // Listeners are called in the collection's iteration order, on whichever thread runs this
    // Runnable.
    Iterator iterator = this.store.listeners.iterator();

    while(iterator.hasNext()) {
      SyncGroupListener listener = (SyncGroupListener)iterator.next();
      listener.onSyncGroupChanged(this.syncGroupId);
    }

  }
}
