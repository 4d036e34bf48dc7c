/*
 * Reports false to the host's onLastChanceChoice when the last-chance dialog's disable button is
 * pressed. The press is dropped while the fragment's listener is null.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

/**
 * Disable button is clicked.
 */
class LastChanceDisableClickListener implements DialogInterface.OnClickListener {
    final BluetoothLastChanceDialogFragment owner;

    LastChanceDisableClickListener(BluetoothLastChanceDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (owner.listener != null) {
            owner.listener.onLastChanceChoice(false);
        }
    }
}
