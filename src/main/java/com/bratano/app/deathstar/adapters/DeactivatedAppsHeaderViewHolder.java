/*
 * Header row showing a button labelled with the count of deactivated apps, which opens their list
 * in a dialog.
 */
package com.bratano.app.deathstar.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.bratano.app.R;

import java.util.List;

/**
 * View Header for Deactivated Apps.
 */
class DeactivatedAppsHeaderViewHolder extends AppListViewHolder {
  final Button button;

  public DeactivatedAppsHeaderViewHolder(View v) {
    super(v);
    button = (Button) v.findViewById(R.id.show_deactivated_apps_button);
  }

  /**
   * Binds the header to the specified section.
   */
  public void bind(Activity activity, AppSection section) {
    List items = section.getItems();
    int nbItems = items.size();
    button.setText(activity.getString(R.string.app_list_button_deactivated_apps, nbItems));
    // Each bind installs a new listener over the section's current list; the copy for the dialog
    // is made only on click.
    button.setOnClickListener(new DeactivatedAppsDialogListener(this, activity, items));
  }
}
