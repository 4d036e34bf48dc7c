/*
 * Fragment that shows one layout resource given as an argument. newInstance stores the id under
 * "layout", and onCreateView inflates that id.
 */
package com.bratano.app.deathstar.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutFragment extends Fragment {
    public static LayoutFragment newInstance(int layoutId) {
        LayoutFragment fragment = new LayoutFragment();
        Bundle args = new Bundle();
        args.putInt("layout", layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is not attached here, because the fragment manager adds it to the container;
        // the "layout" argument must have been set through newInstance.
        return layoutInflater.inflate(getArguments().getInt("layout"), viewGroup, false);
    }
}
