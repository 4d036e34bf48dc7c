/*
 * Shortens a feed item's comma-joined detail to the text view's width once the view is laid out
 * and about to draw.
 */
package com.bratano.app.deathstar;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bratano.app.R;

class EllipsizeOnPreDraw implements ViewTreeObserver.OnPreDrawListener {

    final TextView detailView;
    final CloudifiedFeedItem feedItem;

    EllipsizeOnPreDraw(CloudifiedFeedItem feedItem, TextView detailView) {
        this.feedItem = feedItem;
        this.detailView = detailView;
    }

    @Override
    public boolean onPreDraw() {
        // While the activity is gone, nothing is changed and the listener stays registered.
        if (feedItem.activityRef.get() != null) {
            if (!feedItem.appNames.isEmpty()) {
                float firstAppWidth = detailView.getPaint().measureText((String) feedItem.appNames.get(0));
                // Ellipsizes only when the first name fits; commaEllipsize then drops trailing
                // names and appends the one-more or n-more string.
                if (firstAppWidth < detailView.getWidth()) {
                    CharSequence ellipsized = TextUtils.commaEllipsize(
                            feedItem.detail,
                            detailView.getPaint(),
                            detailView.getWidth(),
                            ((Activity) feedItem.activityRef.get()).getString(R.string.sync_feed_cloudified_detail_one_more),
                            ((Activity) feedItem.activityRef.get()).getString(R.string.sync_feed_cloudified_detail_n_more));
                    detailView.setText(ellipsized);
                }
            }
            // Removed after one pass so later redraws keep the shortened text; returning true lets
            // this frame draw.
            detailView.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        return true;
    }
}
