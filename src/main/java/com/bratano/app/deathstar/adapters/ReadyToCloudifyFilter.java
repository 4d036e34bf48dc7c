/*
 * Accepts UNCLOUDIFIED rows with a restore in progress; UncloudifiedFilter takes the other
 * UNCLOUDIFIED rows, so each goes to exactly one.
 */
package com.bratano.app.deathstar.adapters;

import com.bratano.app.data.CloudState;
import com.bratano.app.data.SyncGroupRow;

final class ReadyToCloudifyFilter implements AppFilter {
  @Override public boolean accepts(Object item) {
    return isReadyToCloudify((SyncGroupRow) item);
  }

  public boolean isReadyToCloudify(SyncGroupRow item) {
    return item.getCloudState() == CloudState.UNCLOUDIFIED && item.isRestoreInProgress();
  }
}
