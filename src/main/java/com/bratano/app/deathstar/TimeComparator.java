/*
 * Comparator that SyncFeedLoadTask uses to sort cloudify candidates; compare delegates to
 * compareTimes.
 */
package com.bratano.app.deathstar;

import com.bratano.app.data.SyncGroupRow;

import java.util.Comparator;

/**
 * Orders rows by cloudifiedTime, oldest first.
 */
class TimeComparator implements Comparator<SyncGroupRow> {
  final SyncFeedLoadTask owner;

  TimeComparator(SyncFeedLoadTask syncFeedLoadTask) {
    this.owner = syncFeedLoadTask;
  }

  public int compare(SyncGroupRow syncGroupRow, SyncGroupRow otherRow) {
    return compareTimes(syncGroupRow, otherRow);
  }

  public int compareTimes(SyncGroupRow syncGroupRow, SyncGroupRow otherRow) {
    // Long.compare avoids the overflow that subtracting two longs and narrowing the result to int
    // could cause.
    return Long.compare(syncGroupRow.cloudifiedTime, otherRow.cloudifiedTime);
  }
}
