/*
 * View holder for section headings that sets the heading text from the header's numeric type.
 */
package com.bratano.app.deathstar.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bratano.app.R;

/**
 * Viewholder for Headings in the AppListAdapter.
 */
class HeadingViewHolder extends AppListViewHolder {
  final TextView heading;

  public HeadingViewHolder(View v) {
    super(v);
    heading = (TextView) v.findViewById(R.id.app_list_heading_text);
  }

  /**
   * Bind this heading to the provided context and section header.
   */
  public void bind(Context context, SectionHeader header) {
    String title;
    // Types 1, 2 and 3 pick the cloudified, uncloudified and ready-to-cloudify headings; any other
    // type throws, so a new header type needs a case here.
    switch (header.getType()) {
      case 1:
        title = context.getString(R.string.app_list_heading_cloudified_apps);
        break;
      case 2:
        title = context.getString(R.string.app_list_heading_uncloudified_apps);
        break;
      case 3:
        title = context.getString(R.string.app_list_heading_ready_to_cloudify);
        break;
      default:
        throw new RuntimeException("Unknown header id " + header.getType());
    }
    heading.setText(title);
  }
}
