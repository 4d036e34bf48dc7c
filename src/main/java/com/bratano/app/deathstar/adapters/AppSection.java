/*
 * Wraps a SortedAppList as a list item, attaching a DeactivatedListener tied to this section and
 * starting visible only when the list has items.
 */
package com.bratano.app.deathstar.adapters;

/**
 * List item class for a given list.
 */
public class AppSection extends ListItem {
  final AppListModel adapter;
  final SortedAppList items;

  public AppSection(AppListModel adapter, SortedAppList items) {
    this.adapter = adapter;
    this.items = items;
    this.items.addListener(new DeactivatedListener(this));
    this.setVisible(!items.isEmpty());
  }

  public SortedAppList getItems() {
    return items;
  }
}
