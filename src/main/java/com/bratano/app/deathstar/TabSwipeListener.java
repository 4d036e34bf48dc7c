/*
 * Page-change listener that logs each swipe to the activity's metrics tracker and then selects the
 * matching action bar tab.
 */
package com.bratano.app.deathstar;

import android.support.v4.view.ViewPager;

class TabSwipeListener extends ViewPager.SimpleOnPageChangeListener {

    final android.support.v7.app.ActionBar actionBar;
    final MainActivity activity;

    TabSwipeListener(MainActivity activity, android.support.v7.app.ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    @Override
    public void onPageSelected(int position) {
        // When swiping between pages, select the
        // corresponding tab.
        activity.mMetricsTracker.trackEvent("TabSwipe", String.valueOf(position));
        // 2 is the tab navigation mode
        if (actionBar.getNavigationMode() == 2) {
            // The page position is used directly as the tab index, so tab order must match page
            // order.
            actionBar.setSelectedNavigationItem(position);
        }
    }
}
