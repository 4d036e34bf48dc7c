package com.bratano.app.deathstar.adapters;

/**
 * General interface for matching SyncGroupRow objects.
 */
public interface AppFilter {
  /**
   * Returns true iff the filter matches obj
   */
  public boolean accepts(Object obj);
}
