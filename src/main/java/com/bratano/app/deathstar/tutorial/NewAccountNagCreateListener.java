/*
 * Positive button handler for the new-account dialog. It asks the host to create an account, and
 * skips the call if the listener was cleared on detach.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class NewAccountNagCreateListener implements DialogInterface.OnClickListener {
    final NewAccountNagDialogFragment fragment;

    NewAccountNagCreateListener(NewAccountNagDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onCreateAccount();
        }
    }
}
