/*
 * Supplies the three pages of a ViewPager: a recent sync feed, an app list and a device list, each
 * with an upper-case title. Position picks both the fragment and its title, so the two switches
 * must stay in the same order.
 */
package com.bratano.app.deathstar;

import android.support.v4.app.Fragment;

class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    final MainActivity activity;

    TabPagerAdapter(MainActivity activity, android.support.v4.app.FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    /**
     * A position outside 0 to 2 returns null; getCount keeps the pager from requesting one.
     * FragmentPagerAdapter calls this only when it has no existing fragment for the position.
     */
    @Override
    public Fragment getItem(int position) {
        // Instantiates the fragment for the given page.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = SyncFeedFragment.newInstance();
                break;
            case 1:
                fragment = AppListFragment.newInstance();
                break;
            case 2:
                fragment = UserDeviceFragment.newInstance();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }

    /**
     * Out-of-range positions yield a null title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = "RECENT";
                break;
            case 1:
                title = "APPS";
                break;
            case 2:
                title = "DEVICES";
                break;
            default:
                break;
        }
        return title;
    }
}
