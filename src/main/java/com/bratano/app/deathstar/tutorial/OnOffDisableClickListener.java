/*
 * Sends false to the host's onOnOffChoice for the on/off dialog's disable button. It skips the
 * call while the fragment's listener is null.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

/**
 * Disable button is clicked.
 */
class OnOffDisableClickListener implements DialogInterface.OnClickListener {
    final BluetoothOnOffDialogFragment owner;

    OnOffDisableClickListener(BluetoothOnOffDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (owner.listener != null) {
            owner.listener.onOnOffChoice(false);
        }
    }
}
