package com.bratano.app.deathstar.adapters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterable Adapter list of ListItems.
 */
class SectionList implements Iterable<ListItem> {
  private final List<ListItem> items = new ArrayList<>();

  public void add(ListItem item) {
    items.add(item);
  }

  /**
   * Maps a ListItem to an index within the list adapter.
   */
  final int positionOf(ListItem item) {
    // Adapter position of the first row of item; counts 3 and 5 put the second visible item at 3.
    int position = 0;
    for (final ListItem i : items) {
      // Hidden items take no positions, so a hidden item itself yields -1.
      if (!i.isVisible()) {
        continue;
      }

      // Identity comparison: an equal but distinct ListItem is not found.
      if (i == item) {
        return position;
      }

      position += i.getCount();
    }

    return -1;
  }


  @Override
  public Iterator<ListItem> iterator() {
    return items.iterator();
  }
}
