/*
 * Callbacks that a SortedAppList fires after each edit, passing the row concerned and its index in
 * the list.
 */
package com.bratano.app.deathstar.adapters;

import com.bratano.app.data.SyncGroupRow;

public interface ListChangeListener {
  public void onItemRemoved(SyncGroupRow row, int index);

  public void onItemInserted(SyncGroupRow row, int index);

  public void onItemChanged(SyncGroupRow oldRow, SyncGroupRow newRow, int index);

  public void onReset();
}
