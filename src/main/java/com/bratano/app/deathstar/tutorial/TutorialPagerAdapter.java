/*
 * Supplies the tutorial pager's five pages in order: the sign-in page, three static layout
 * screens, and the sign-in/sign-up page. FragmentStatePagerAdapter asks getItem for each page when
 * it needs it.
 */
package com.bratano.app.deathstar.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bratano.app.R;

class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    final TutorialPagerFragment fragment;

    /**
     * Fixed at 5 and must match the cases in getItem; with a larger count the pager would ask for
     * a position that throws.
     */
    private int count;

    TutorialPagerAdapter(TutorialPagerFragment fragment, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragment = fragment;
        this.count = 5;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return SignInFragment.newInstance();
            case 1:
                return LayoutFragment.newInstance(R.layout.fragment_tutorial_screen_one);
            case 2:
                return LayoutFragment.newInstance(R.layout.fragment_tutorial_screen_two);
            case 3:
                return LayoutFragment.newInstance(R.layout.fragment_tutorial_screen_three);
            case 4:
                return new SignInSignUpFragment();
            default:
                // Reachable only if count and the switch cases disagree.
                throw new RuntimeException("Don't have fragment at position" + i);
        }
    }

    @Override
    public int getCount() {
        return this.count;
    }
}
