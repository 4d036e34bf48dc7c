/*
 * Waits for the model's first change and then scrolls the list to a stored position. The
 * constructor registers it with the model. onChanged removes it and scrolls unless cancel was
 * called. The recycler view is held weakly, so a pending scroll does not keep it alive.
 */
package com.bratano.app.deathstar;

import android.support.v7.widget.RecyclerView;

import com.bratano.app.deathstar.adapters.AppListModel;
import com.bratano.app.deathstar.adapters.NoOpAdapterUpdateListener;

import java.lang.ref.WeakReference;

final class DeferredScroll extends NoOpAdapterUpdateListener {

  private final AppListModel model;
  private WeakReference recyclerRef;
  private int position;
  private boolean smooth;
  private boolean cancelled;

  public DeferredScroll(RecyclerView recyclerView, AppListModel model, int pos, boolean smooth) {
    this.recyclerRef = new WeakReference<>(recyclerView);
    this.position = pos;
    this.smooth = smooth;
    this.model = model;
    model.addListener(this);
  }

  @Override
  public void onChanged() {
    if (!cancelled) {
      // Unregistering before scrolling makes the scroll happen once, even if the model changes
      // again.
      model.removeListener(this);
      RecyclerView recyclerView = (RecyclerView) recyclerRef.get();
      if (recyclerView != null) {
        android.support.v7.widget.RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (smooth) {
          layoutManager.smoothScrollToPosition(recyclerView, null, position);
        } else {
          layoutManager.scrollToPosition(position);
        }
      }
    }
  }

  public void cancel() {
    cancelled = true;
  }
}
