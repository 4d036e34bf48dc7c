package com.bratano.app.serversync;

import com.bratano.DownloadResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds pending items until they are drained.  Use {@link #replace(List)} and
 * {@link #drain(DownloadResponse)} to add and remove items in a thread-safe manner.
 */
public class PendingEventQueue {
  /**
   * Shared by all callers; every access locks on this list itself.
   */
  private static final List pendingItems = new ArrayList();

  public static void replace(List whitelist) {
    synchronized (PendingEventQueue.pendingItems) {
      PendingEventQueue.pendingItems.clear();
      PendingEventQueue.pendingItems.addAll(whitelist);
    }
  }

  /**
   * Copies and empties the queue under one lock. The scan count only sizes the new list.
   */
  public static List drain(DownloadResponse scanResult) {
    List pendingItems = new ArrayList(scanResult.getAppInfosCount());
    synchronized (PendingEventQueue.pendingItems) {
      pendingItems.addAll(PendingEventQueue.pendingItems);
      PendingEventQueue.pendingItems.clear();
    }
    return pendingItems;
  }
}
