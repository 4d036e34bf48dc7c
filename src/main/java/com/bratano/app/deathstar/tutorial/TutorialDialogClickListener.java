package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class TutorialDialogClickListener implements DialogInterface.OnClickListener {
    final TutorialActivity activity;

    TutorialDialogClickListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Every button of this dialog returns to the pre-sign-in state, whichever one was pressed.
        this.activity.resetState();
    }
}
