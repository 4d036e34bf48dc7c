/*
 * A single-position model entry, visible from construction, that returns itself as its item;
 * sections override the count and lookup.
 */
package com.bratano.app.deathstar.adapters;

public class ListItem {
  private boolean visible;

  public ListItem() {
    setVisible(true);
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public Object getItem(int position) {
    return this;
  }

  public int getCount() {
    return 1;
  }
}
