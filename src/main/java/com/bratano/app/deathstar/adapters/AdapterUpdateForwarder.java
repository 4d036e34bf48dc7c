/*
 * Relays each AdapterUpdateListener callback to the matching notify call on the AppListAdapter it
 * holds, so every reported change reaches the adapter's views.
 */
package com.bratano.app.deathstar.adapters;

/**
 * Class that forwards all AdapterUpdate calls to the app list.
 */
class AdapterUpdateForwarder extends NoOpAdapterUpdateListener {
  final AppListAdapter adapter;

  AdapterUpdateForwarder(AppListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onChanged() {
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onInvalidated() {
    // An invalidation gets the same full refresh as a change, since there is no finer call for it.
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onItemRemoved(int position) {
    adapter.notifyItemRemoved(position);
  }

  @Override
  public void onItemChanged(int position) {
    adapter.notifyItemChanged(position);
  }

  @Override
  public void onItemInserted(int position) {
    adapter.notifyItemInserted(position);
  }

  @Override
  public void onItemMoved(int fromPosition, int toPosition) {
    adapter.notifyItemMoved(fromPosition, toPosition);
  }
}
