/*
 * Full-screen translucent dialog fragment that hosts the tutorial pager. onCreateView inflates its
 * layout, gives the pager a TutorialPagerAdapter built on the child fragment manager, and binds
 * the page indicator to the pager.
 */
package com.bratano.app.deathstar.tutorial;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.papercloud.pager.SimpleViewPagerIndicator;

import com.bratano.app.R;

public class TutorialPagerFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 0 is DialogFragment's normal style; the translucent theme lets whatever is behind
        // the dialog show through.
        setStyle(0, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_tutorial, viewGroup, false);
        ViewPager viewPager = (ViewPager) inflate.findViewById(R.id.tutorial_pager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new TutorialPagerAdapter(this, getChildFragmentManager()));
        SimpleViewPagerIndicator simpleViewPagerIndicator = (SimpleViewPagerIndicator) inflate.findViewById(R.id.tutorial_page_indicator);
        simpleViewPagerIndicator.setViewPager(viewPager);
        // Refreshed after the adapter is set, so the indicator matches the page count.
        simpleViewPagerIndicator.notifyDataSetChanged();
        return inflate;
    }
}
