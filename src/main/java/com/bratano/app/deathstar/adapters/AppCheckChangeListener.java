/*
 * Stores each on/off change of a compound button in a shared ToggleState;
 * ConfirmToggleClickListener reads that state later to decide whether to apply it.
 */
package com.bratano.app.deathstar.adapters;

import android.widget.CompoundButton;

/**
 * Listener for tracking on/off changes.
 */
class AppCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
  final AppListAdapter adapter;
  final ToggleState toggleState;

  AppCheckChangeListener(AppListAdapter adapter, ToggleState toggleState) {
    this.adapter = adapter;
    this.toggleState = toggleState;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    toggleState.setChecked(isChecked);
  }
}
