/*
 * Base for sync feed entries: holds the shared time, title and detail, and binds them into the
 * story views. Subclasses fill timestamp, title and detail in their constructors before bindView
 * runs.
 */
package com.bratano.app.deathstar;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.bratano.app.R;

import java.lang.ref.WeakReference;

abstract class SyncFeedItem implements FeedItem {

    protected long now;
    protected long timestamp;
    protected String title;
    protected String detail;
    /**
     * Weak, so items do not keep the activity alive; subclasses check get() for null.
     */
    protected final WeakReference<Activity> activityRef;

    SyncFeedItem(Activity activity, long now) {
        this.activityRef = new WeakReference<>(activity);
        this.now = now;
    }

    protected void bindCreateTime(View view) {
        TextView createTimeTextView = (TextView) view.findViewById(R.id.sync_feed_story_create_time);
        CharSequence createTimeText = null;
        // A gap of more than a minute in either direction shows a relative span in minutes, so
        // five minutes back gives five minutes ago. Shorter gaps show the now string.
        if (Math.abs(now - timestamp) > DateUtils.MINUTE_IN_MILLIS) {
            createTimeText = DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.MINUTE_IN_MILLIS);
        } else {
            Activity activity = activityRef.get();
            createTimeText = activity.getString(R.string.sync_feed_time_now);
        }
        createTimeTextView.setText(createTimeText);
    }

    @Override
    public void bindView(View item) {
        bindCreateTime(item);

        TextView titleTextView = (TextView) item.findViewById(R.id.sync_feed_story_title);
        titleTextView.setText(title);

        TextView detailTextView = (TextView) item.findViewById(R.id.sync_feed_story_detail);
        detailTextView.setText(detail);
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
