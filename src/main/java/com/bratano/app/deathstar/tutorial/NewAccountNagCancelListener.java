/*
 * Back button handler for the new-account dialog. It calls onNegativeAction on the fragment's
 * listener, or does nothing if onDetach has already cleared it.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class NewAccountNagCancelListener implements DialogInterface.OnClickListener {
    final NewAccountNagDialogFragment fragment;

    NewAccountNagCancelListener(NewAccountNagDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onNegativeAction();
        }
    }
}
