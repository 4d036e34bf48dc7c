/*
 * Opens a cancelable dialog listing the deactivated apps when the header button is tapped, with a
 * help button that starts the help screen and an OK button that only closes it.
 */
package com.bratano.app.deathstar.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.bratano.app.R;
import com.bratano.app.deathstar.AppChooserAdapter;

import java.util.ArrayList;
import java.util.List;

class DeactivatedAppsDialogListener implements View.OnClickListener {
  final DeactivatedAppsHeaderViewHolder holder;
  final Activity activity;
  final List items;

  DeactivatedAppsDialogListener(DeactivatedAppsHeaderViewHolder holder,
      Activity activity, List items) {
    this.holder = holder;
    this.activity = activity;
    this.items = items;
  }

  @Override @SuppressLint("InflateParams")
  public void onClick(View v) {
    // Inflated with no parent because the dialog supplies the container through setView; this is
    // what the lint suppression covers.
    View contents = activity.getLayoutInflater().inflate(R.layout.fragment_application_list, null, false);
    ListView list = (ListView) contents.findViewById(android.R.id.list);
    // The adapter gets a copy of the items, so later changes to the section list leave the open
    // dialog's contents unchanged.
    list.setAdapter(new AppChooserAdapter(activity, new ArrayList<>(items)));

    String helpButtonText = activity.getString(R.string.deactivated_apps_dialog_help);
    String positiveButtonText = activity.getString(android.R.string.ok);

    new AlertDialog.Builder(activity)
        .setCancelable(true)
        .setView(contents)
        .setCustomTitle(activity.getLayoutInflater().inflate(R.layout.deactivated_app_list_heading, null, false))
        .setNegativeButton(helpButtonText, new DeactivatedAppsHelpListener(this))
        .setPositiveButton(positiveButtonText, null)
        .show();
  }
}
