/*
 * Feed entry for one app sync. The title is a fixed string resource, the app label becomes the
 * detail line, and the timestamp is the row's last sync time. bindView loads the app icon with a
 * sync badge drawn over it.
 */
package com.bratano.app.deathstar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.bratano.app.R;

import java.io.File;

class AppSyncFeedItem extends SyncFeedItem implements FeedItem {
  private File iconFile;

  AppSyncFeedItem(Activity activity, long currentTime, long timestamp, String title, File iconFile) {
    super(activity, currentTime);
    this.timestamp = timestamp;
    // The title parameter is not used as the title; it is stored as the detail below.
    this.title = activity.getString(R.string.sync_feed_sync_title);
    this.detail = title;
    this.iconFile = iconFile;
  }

  @Override // com.bratano.app.deathstar.FeedItem
  public FeedItemType getType() {
    return FeedItemType.APP_SYNC;
  }

  @Override // com.bratano.app.deathstar.FeedItem
  public View createView(ViewGroup viewGroup) {
    Activity activity = (Activity) activityRef.get();
    View view;
    if (activity == null) {
      return null;
    }
    view = activity.getLayoutInflater().inflate(R.layout.sync_feed_app_sync, viewGroup, false);
    return view;
  }

  @Override // com.bratano.app.deathstar.SyncFeedItem, com.bratano.app.deathstar.FeedItem
  public void bindView(View view) {
    super.bindView(view);
    Activity activity = (Activity) activityRef.get();
    // With no activity, nothing is loaded and the view keeps whatever image it already had.
    if (activity != null) {
      ImageView imageView = (ImageView) view.findViewById(R.id.sync_feed_device_portrait);
      Drawable sync = activity.getResources().getDrawable(R.drawable.cloud_badge_synced);
      // Picasso applies BadgeTransform after decoding and shows a transparent placeholder until
      // the load finishes.
      Picasso.with(activity)
          .load(iconFile)
          .transform(new BadgeTransform(sync))
          .placeholder(android.R.color.transparent)
          .into(imageView);
    }
  }
}
