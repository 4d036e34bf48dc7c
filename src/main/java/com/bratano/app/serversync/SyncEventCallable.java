/*
 * Completion callback for a sync event that does no work itself: it posts
 * SyncEventCallbackRunnable to the service handler so the follow-up runs there, then returns null.
 */
package com.bratano.app.serversync;

import com.bratano.app.sync.SyncEventState;

import java.util.concurrent.Callable;

class SyncEventCallable implements Callable<Void> {
  final CoordinatorService service;
  final SyncEventState syncEvent;

  SyncEventCallable(CoordinatorService service, SyncEventState syncEvent) {
    this.service = service;
    this.syncEvent = syncEvent;
  }

  @Override
  public Void call() throws Exception {
    service.handler.post(new SyncEventCallbackRunnable(this));
    return null;
  }
}
