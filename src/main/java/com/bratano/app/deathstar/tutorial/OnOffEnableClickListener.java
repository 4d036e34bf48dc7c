/*
 * Sends true to onOnOffChoice for the on/off dialog's positive button. Nothing happens once the
 * fragment has detached and cleared its listener.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class OnOffEnableClickListener implements DialogInterface.OnClickListener {
    final BluetoothOnOffDialogFragment owner;

    OnOffEnableClickListener(BluetoothOnOffDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (owner.listener != null) {
            owner.listener.onOnOffChoice(true);
        }
    }
}
