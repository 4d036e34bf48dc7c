/*
 * Sync feed entry that creates and binds its row view and reports its timestamp and kind.
 */
package com.bratano.app.deathstar;

import android.view.View;
import android.view.ViewGroup;

interface FeedItem {
  void bindView(View view);

  View createView(ViewGroup viewGroup);

  long getTimestamp();

  FeedItemType getType();
}
