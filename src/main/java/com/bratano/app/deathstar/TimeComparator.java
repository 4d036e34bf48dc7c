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

  public int compare(SyncGroupRow syncGroupRow, SyncGroupRow syncGroupRow2) {
    return compareTimes(syncGroupRow, syncGroupRow2);
  }

  public int compareTimes(SyncGroupRow syncGroupRow, SyncGroupRow syncGroupRow2) {
    // Long.compare avoids the overflow a subtraction cast to int could hit.
    return Long.compare(syncGroupRow.cloudifiedTime, syncGroupRow2.cloudifiedTime);
  }
}
