/*
 * Reports true to onLastChanceChoice when the last-chance dialog's positive button is pressed. It
 * does nothing if the owning fragment is detached.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class LastChanceEnableClickListener implements DialogInterface.OnClickListener {
    final BluetoothLastChanceDialogFragment owner;

    LastChanceEnableClickListener(BluetoothLastChanceDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (owner.listener != null) {
            owner.listener.onLastChanceChoice(true);
        }
    }
}
