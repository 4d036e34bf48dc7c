package com.bratano.app.deathstar.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base AppListViewHolder class for our Adapter.
 */
public abstract class AppListViewHolder extends RecyclerView.ViewHolder {
  public AppListViewHolder(View v) {
    super(v);
  }

  /**
   * Override to drop per-row references before the holder is recycled.
   */
  public void unbind() {
    // Do nothing by default
  }
}
