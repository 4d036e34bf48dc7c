/*
 * Accepts rows whose cloud state is DEACTIVATED; anything not a SyncGroupRow fails the cast with
 * ClassCastException.
 */
package com.bratano.app.deathstar.adapters;

import com.bratano.app.data.CloudState;
import com.bratano.app.data.SyncGroupRow;

final class DeactivatedFilter implements AppFilter {
  @Override
  public boolean accepts(Object item) {
    return isDeactivated((SyncGroupRow) item);
  }

  public boolean isDeactivated(SyncGroupRow item) {
    return item.getCloudState() == CloudState.DEACTIVATED;
  }
}
