/*
 * Kinds of change a ChangeRecord can hold, with NONE meaning none.
 */
package com.bratano.app.deathstar.adapters;

public enum ChangeType {
  NONE,
  ADD,
  REMOVE,
  REPLACE,
  MOVE
}
