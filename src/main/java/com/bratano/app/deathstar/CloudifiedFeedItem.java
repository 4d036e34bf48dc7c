/*
 * Feed entry for a group of apps, titled by how many apps there are and detailed by their
 * comma-joined names. The constructor builds the title and detail from its two lists. createView
 * inflates the row, and bindView fills it, attaches EllipsizeOnPreDraw to shorten the names to
 * fit, and loads the apps into an icon grid. Both views need the activity to still be alive.
 */
package com.bratano.app.deathstar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bratano.app.R;

import java.util.ArrayList;
import java.util.List;

class CloudifiedFeedItem extends SyncFeedItem implements FeedItem {

    private List apps;
    /**
     * Package-private copy of the names, which EllipsizeOnPreDraw reads to measure the first one.
     */
    List appNames;

    CloudifiedFeedItem(Activity activity, long now, long timestamp, List apps, List appNames) {
        super(activity, now);

        this.timestamp = timestamp;

        this.apps = apps;

        // The title counts the apps list, not the names: for example, three apps give the multi
        // string formatted with 3.
        if (apps.size() == 1) {
            this.title = activity.getString(R.string.sync_feed_cloudified_title_single);
        } else {
            this.title = activity.getString(R.string.sync_feed_cloudified_title_multi, apps.size());
        }

        this.appNames = new ArrayList(apps.size());
        StringBuilder detailBuilder = new StringBuilder();
        // Joins the names with comma-space, so Mail and Maps give "Mail, Maps", and copies each
        // name into the field.
        for (int i = 0; i < appNames.size(); i++) {
            if (i > 0) {
                detailBuilder.append(", ");
            }

            String appName = (String) appNames.get(i);
            detailBuilder.append(appName);
            this.appNames.add(appName);
        }
        this.detail = detailBuilder.toString();
    }

    @Override
    public FeedItemType getType() {
        return FeedItemType.CLOUDIFIED;
    }

    @Override
    public View createView(ViewGroup parent) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        } else {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            return layoutInflater.inflate(R.layout.sync_feed_cloudified, parent, false);
        }
    }

    @Override
    public void bindView(View item) {
        super.bindView(item);

        Activity activity = activityRef.get();
        if (activity != null) {
            TextView detailTextView = (TextView) item.findViewById(R.id.sync_feed_story_detail);
            detailTextView.getViewTreeObserver().addOnPreDrawListener(new EllipsizeOnPreDraw(this, detailTextView));

            GridView appIconLayout = (GridView) item.findViewById(R.id.sync_feed_cloudified_icons);

            FileThumbnailAdapter adapter = new FileThumbnailAdapter(activity, apps);
            appIconLayout.setAdapter(adapter);
        }
    }
}
