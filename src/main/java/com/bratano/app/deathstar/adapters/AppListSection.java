/*
 * A ListItem standing for all the rows of one SortedAppList, reporting its size and rows and
 * registering a SectionForwarder so each list change is queued in the model.
 */
package com.bratano.app.deathstar.adapters;

public class AppListSection extends ListItem {
  final AppListModel model;
  private final SortedAppList list;

  public AppListSection(AppListModel model, SortedAppList list) {
    super();
    this.model = model;
    this.list = list;

    list.addListener(new SectionForwarder(this));
  }

  @Override public int getCount() {
    return list.size();
  }

  @Override public Object getItem(int position) {
    return list.get(position);
  }

  public SortedAppList getList() {
    return list;
  }
}
