/*
 * Accepts rows whose cloud state is CLOUDIFIED; the cast throws ClassCastException for anything
 * not a SyncGroupRow.
 */
package com.bratano.app.deathstar.adapters;

import com.bratano.app.data.CloudState;
import com.bratano.app.data.SyncGroupRow;

final class CloudifiedFilter implements AppFilter{
  @Override
  public boolean accepts(Object item) {
    return isCloudified((SyncGroupRow) item);
  }

  public boolean isCloudified(SyncGroupRow item) {
    return item.getCloudState() == CloudState.CLOUDIFIED;
  }
}
