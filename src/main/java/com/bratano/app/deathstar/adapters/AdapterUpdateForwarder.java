package com.bratano.app.deathstar.adapters;

/**
 * Class that forwards all AdapterUpdate calls to the app list.
 */
class AdapterUpdateForwarder extends NoOpAdapterUpdateListener {
  final AppListAdapter adapter;

  AdapterUpdateForwarder(AppListAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Both full-refresh events map to the same adapter call.
   */
  @Override
  public void onChanged() {
    adapter.onDataChanged();
  }

  @Override
  public void onInvalidated() {
    adapter.onDataChanged();
  }

  @Override
  public void onItemRemoved(int position) {
    // Position-based events are passed through unchanged.
    adapter.onItemRemoved(position);
  }

  @Override
  public void onItemChanged(int position) {
    adapter.onItemChanged(position);
  }

  @Override
  public void onItemInserted(int position) {
    adapter.onItemInserted(position);
  }

  @Override
  public void onItemMoved(int fromPosition, int toPosition) {
    adapter.onItemMoved(fromPosition, toPosition);
  }
}
