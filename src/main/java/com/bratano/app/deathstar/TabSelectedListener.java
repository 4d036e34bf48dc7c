/*
 * Links action bar tabs to a ViewPager: selecting a tab moves the pager to the page at that tab's
 * index, while unselect and reselect do nothing. Together with TabSwipeListener, it keeps tabs and
 * pages in step in both directions.
 */
package com.bratano.app.deathstar;

import android.support.v4.view.ViewPager;

class TabSelectedListener implements android.support.v7.app.ActionBar.TabListener {
    final ViewPager viewPager;
    final MainActivity activity;

    TabSelectedListener(MainActivity mainactivity, ViewPager viewpager)
    {
        activity = mainactivity;
        viewPager = viewpager;
    }

    @Override
    public void onTabSelected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
        // When the tab is selected, switch to the
        // corresponding page in the ViewPager.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
    }
}
