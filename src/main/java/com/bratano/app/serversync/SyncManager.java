/*
 * Collects sync ids in a set under one shared lock and wakes a background handler thread once per
 * batch. enqueue adds an id and sends a message only when the set was empty, and
 * SyncMessageHandler handles that message on the thread's looper, with this manager as its owner.
 * hasPendingWork reads the set and running together under the lock. paused is a flag guarded by
 * the same lock, set and cleared by pause and resume.
 */
package com.bratano.app.serversync;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects sync ids and processes them in batches on a single background thread.
 */
public class SyncManager {
  final Set pendingGroupIds = new HashSet();
  boolean running = false;
  private boolean paused;
  /**
   * Guards pendingGroupIds, running and paused, so every reader and writer of those fields
   * synchronizes on this one object.
   */
  final Object lock;
  final Context context;
  private final SyncMessageHandler handler;

  public SyncManager(Context context) {
    this.paused = false;
    this.lock = new Object();
    this.context = context;
    // start must run before getLooper, because getLooper returns null for a thread that is not
    // alive.
    HandlerThread ht = new HandlerThread("BackgroundSyncManager");
    ht.setPriority(Process.THREAD_PRIORITY_BACKGROUND);
    ht.start();
    this.handler = new SyncMessageHandler(this, ht.getLooper());
  }

  public void enqueue(String syncId) {
    boolean scheduleHandlerMessage;
    synchronized(this.lock) {
      // Only the call that finds the set empty sends a message. Later ids join that pending batch,
      // so messages do not pile up.
      scheduleHandlerMessage = this.pendingGroupIds.isEmpty();
      this.pendingGroupIds.add(syncId);
    }

    // The message is sent after leaving the lock, so the critical section covers only the set
    // update.
    if(scheduleHandlerMessage) {
      this.handler.sendEmptyMessage(0);
    }

  }

  public boolean hasPendingWork() {
    boolean toReturn;
    synchronized(this.lock) {
      // Also true while a batch runs, because the handler empties the set before syncing.
      toReturn = this.pendingGroupIds.size() > 0 || this.running;
    }

    return toReturn;
  }

  public void pause() {
    synchronized(this.lock) {
      this.paused = true;
    }
  }

  public void resume() {
    synchronized(this.lock) {
      this.paused = false;
    }
  }

  public boolean isPaused() {
    synchronized(this.lock) {
      return this.paused;
    }
  }
}
