/*
 * Accepts UNCLOUDIFIED rows with no restore in progress, the complement of ReadyToCloudifyFilter
 * among UNCLOUDIFIED rows.
 */
package com.bratano.app.deathstar.adapters;

import com.bratano.app.data.CloudState;
import com.bratano.app.data.SyncGroupRow;

final class UncloudifiedFilter implements AppFilter {
  @Override
  public boolean accepts(Object item) {
    return isUncloudifiedNotReady((SyncGroupRow) item);
  }

  public boolean isUncloudifiedNotReady(SyncGroupRow item) {
    return item.getCloudState() == CloudState.UNCLOUDIFIED && !item.isRestoreInProgress();
  }
}
