/*
 * Implements every AdapterUpdateListener callback as an empty method, so subclasses such as
 * AdapterUpdateForwarder override only what they need.
 */
package com.bratano.app.deathstar.adapters;

/**
 * A no-op interface AdapterUpdateListener class.
 */
public class NoOpAdapterUpdateListener implements AdapterUpdateListener {

  @Override
  public void onChanged() { }

  @Override
  public void onInvalidated() { }

  @Override
  public void onItemMoved(int fromPosition, int toPosition) { }

  @Override
  public void onItemInserted(int position) { }

  @Override
  public void onItemRemoved(int position) { }

  @Override
  public void onItemChanged(int position) { }
}
