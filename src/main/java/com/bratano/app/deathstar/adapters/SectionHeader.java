/*
 * A one-position list entry carrying an int type fixed at construction.
 */
package com.bratano.app.deathstar.adapters;

public class SectionHeader extends ListItem {
  private final int type;

  public SectionHeader(int type) {
    super();
    this.type = type;
  }

  public int getType() {
    return this.type;
  }
}
