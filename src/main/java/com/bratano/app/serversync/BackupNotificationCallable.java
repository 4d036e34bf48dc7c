/*
 * Done callback that SyncRequestRunnable attaches to an existing sync event; when invoked it
 * broadcasts external sync completion for the owner's syncId and returns null.
 */
package com.bratano.app.serversync;

import com.bratano.app.service.ServiceBroadcasts;

import java.util.concurrent.Callable;

class BackupNotificationCallable implements Callable<Void> {
  final SyncRequestRunnable owner;

  BackupNotificationCallable(SyncRequestRunnable owner) {
    this.owner = owner;
  }

  @Override
  public Void call() throws Exception {
    ServiceBroadcasts.sendExternalSyncComplete(owner.receiver.service.getBaseContext(),
                                               owner.syncId);
    return null;
  }
}
