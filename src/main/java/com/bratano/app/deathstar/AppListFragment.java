/*
 * Shows the app list in a RecyclerView and keeps its scroll position across recreation.
 * onViewCreated builds the layout manager, model and adapter, then restores the saved first
 * visible position. scrollTo moves the list at once if the model is loaded; otherwise it leaves a
 * DeferredScroll waiting for the model's next change. Model updates run only between onResume and
 * onPause, and the adapter is unregistered when the view is destroyed.
 */
package com.bratano.app.deathstar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratano.app.R;
import com.bratano.app.deathstar.adapters.AppListAdapter;
import com.bratano.app.deathstar.adapters.AppListModel;

import java.lang.ref.WeakReference;

public class AppListFragment extends Fragment {

  private AppListAdapter adapter;

  private RecyclerView recyclerView;

  private LinearLayoutManager layoutManager;

  private AppListModel model;

  /**
   * Weak reference to the DeferredScroll still waiting, if any. It lets a later scroll cancel the
   * earlier one without this fragment keeping that object alive.
   */
  private WeakReference pendingScroll;

  public static AppListFragment newInstance() {
    AppListFragment fragment = new AppListFragment();
    fragment.setArguments(new Bundle());
    return fragment;
  }

  @Override // android.support.v4.app.Fragment
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the first visible index is kept, and onViewCreated reads it back under the same key.
    outState.putInt("first_visible", layoutManager.findFirstVisibleItemPosition());
  }

  @Override // android.support.v4.app.Fragment
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_app_list, container, false);
  }

  @Override // android.support.v4.app.Fragment
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    recyclerView = (RecyclerView) view.findViewById(android.R.id.list);

    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());

    model = new AppListModel(getActivity());
    adapter = new AppListAdapter(getActivity(), model);
    recyclerView.setAdapter(adapter);

    // On first creation there is no saved state, so no scroll is requested and the list starts at
    // the top.
    if (savedInstanceState != null && savedInstanceState.containsKey("first_visible")) {
      scrollTo(savedInstanceState.getInt("first_visible"), false);
    }
  }

  private void scrollTo(int position, boolean smooth) {
    // Cancelling first keeps at most one deferred scroll live; otherwise an older target could
    // fire after a newer one.
    cancelPendingScroll();
    if (model.isLoaded()) {
      if (smooth) {
        layoutManager.smoothScrollToPosition(recyclerView, null, position);
      } else {
        layoutManager.scrollToPosition(position);
      }
    } else {
      // Scroll once the model has loaded its data
      DeferredScroll deferredScroll = new DeferredScroll(recyclerView, model, position, smooth);
      pendingScroll = new WeakReference(deferredScroll);
    }
  }

  private void cancelPendingScroll() {
    DeferredScroll scroll;
    if (pendingScroll != null) {
      scroll = (DeferredScroll) pendingScroll.get();
      // The referent may already have been cleared, in which case there is nothing to cancel.
      if (scroll != null) {
        scroll.cancel();
      }
      pendingScroll = null;
    }
  }

  public void scrollToTop() {
    scrollTo(0, true);
  }

  /**
   * Updates started here are stopped in onPause.
   */
  @Override // android.support.v4.app.Fragment
  public void onResume() {
    super.onResume();
    model.startUpdates();
  }

  @Override // android.support.v4.app.Fragment
  public void onPause() {
    super.onPause();
    model.stopUpdates();
  }

  @Override // android.support.v4.app.Fragment
  public void onDestroyView() {
    super.onDestroyView();
    adapter.unregister();
  }
}
