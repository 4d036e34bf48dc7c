/*
 * Holds one mutable change of a given type, position and count; every new record starts, and clear
 * resets it, as NONE with -1 for both.
 */
package com.bratano.app.deathstar.adapters;

/**
 * Record for all adapter changes.
 */
public class ChangeRecord {
  ChangeType type;
  int position;
  int count;

  {
    reset();
  }

  public void set(ChangeType type, int position, int count) {
    this.type = type;
    this.position = position;
    this.count = count;
  }

  public void reset() {
    set(ChangeType.NONE, -1, -1);
  }

  public void clear() {
    reset();
  }
}
