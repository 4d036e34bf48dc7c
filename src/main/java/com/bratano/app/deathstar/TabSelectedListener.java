package com.bratano.app.deathstar;

import android.support.v4.view.ViewPager;

/**
 * Moves the pager to the page matching the selected tab, the reverse direction of
 * TabSwipeListener.
 */
class TabSelectedListener implements android.support.v7.a.g {
    final ViewPager viewPager;
    final MainActivity activity;

    TabSelectedListener(MainActivity mainactivity, ViewPager viewpager)
    {
        activity = mainactivity;
        viewPager = viewpager;
    }

    @Override
    public void a(android.support.v7.a.f tab, android.support.v4.app.ai ft) {
        // When the tab is selected, switch to the
        // corresponding page in the ViewPager.
        viewPager.setCurrentItem(tab.a());
    }
}
