/*
 * Declares callbacks for whole-list changes and for single-item insert, remove, change and move at
 * adapter positions.
 */
package com.bratano.app.deathstar.adapters;

/**
 * Interface for listening to adapter updates.
 */
public interface AdapterUpdateListener {
  public void onChanged();
  public void onInvalidated();
  public void onItemRemoved(int position);
  public void onItemMoved(int fromPosition, int toPosition);
  public void onItemChanged(int position);
  public void onItemInserted(int position);
}
