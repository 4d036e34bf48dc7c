/*
 * Backs a list of SyncGroupRow entries, showing each one's icon and label. getView inflates or
 * reuses a row, loads the icon file through Picasso or falls back to a placeholder, clears the
 * message background and badge, and hides the divider under the last row. Every row reports itself
 * disabled. Data-set observers are not stored, so the adapter never signals changes to the list it
 * holds.
 */
package com.bratano.app.deathstar;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bratano.app.R;
import com.bratano.app.data.SyncGroupRow;

import java.util.List;

public class AppChooserAdapter implements ListAdapter {
  private Activity activity;
  /**
   * Raw list whose elements must each be a SyncGroupRow, since getApp casts on every read.
   */
  private List apps;
  private Drawable placeholder = new ColorDrawable(android.R.color.transparent);

  public boolean areAllItemsEnabled() {
    return false;
  }

  public void registerDataSetObserver(DataSetObserver dataSetObserver) {}

  public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {}

  public AppChooserAdapter(Activity activity2, List list) {
    this.activity = activity2;
    this.apps = list;
  }

  public int getCount() {
    return this.apps.size();
  }

  public Object getItem(int i) {
    return getApp(i);
  }

  public long getItemId(int i) {
    return 0;
  }

  public SyncGroupRow getApp(int i) {
    return (SyncGroupRow) this.apps.get(i);
  }

  public boolean hasStableIds() {
    return false;
  }

  public View getView(int i, View view, ViewGroup viewGroup) {
    View rowView;
    // A null view means there is no row to recycle, so a new one is inflated; otherwise the passed
    // row is rebound with this position's data.
    if (view == null) {
      rowView =
          this.activity
              .getLayoutInflater()
              .inflate(R.layout.layout_application, viewGroup, false);
    } else {
      rowView = view;
    }
    SyncGroupRow app = getApp(i);
    ImageView iconView = (ImageView) rowView.findViewById(R.id.application_list_icon);
    if (app.iconFile != null) {
      Picasso.with(this.activity)
          .load(app.iconFile)
          .placeholder(android.R.color.transparent)
          .into(iconView);
    } else {
      iconView.setImageDrawable(this.placeholder);
    }
    ((TextView) rowView.findViewById(R.id.application_list_label)).setText(app.label);
    ((TextView) rowView.findViewById(R.id.application_list_message)).setBackgroundResource(0);
    ((ImageView) rowView.findViewById(R.id.application_list_icon_badge))
        .setImageResource(android.R.color.transparent);
    // The message background and badge are cleared above because a reused row may still carry them
    // from another entry. The divider is made INVISIBLE rather than GONE on the last row, so that
    // row keeps the same height; with five apps, only position 4 hides it.
    View divider = rowView.findViewById(R.id.bottom_divider);
    if (i == this.apps.size() - 1) {
      divider.setVisibility(View.INVISIBLE);
    } else {
      divider.setVisibility(View.VISIBLE);
    }
    return rowView;
  }

  public int getItemViewType(int i) {
    return 0;
  }

  public int getViewTypeCount() {
    return 1;
  }

  public boolean isEmpty() {
    return false;
  }

  public boolean isEnabled(int i) {
    return false;
  }
}
