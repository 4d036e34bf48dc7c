package com.bratano.app.deathstar.tutorial;

import android.app.AlertDialog;

import com.bratano.app.R;

/**
 * Shows the login failure dialog. It is a Runnable so it can be posted and run later.
 */
class LoginFailureDialogRunnable implements Runnable {
    final TutorialActivity activity;
    final String accountType;

    LoginFailureDialogRunnable(TutorialActivity tutorialActivity, String str) {
        this.activity = tutorialActivity;
        this.accountType = str;
    }

    @Override
    public void run() {
        String message;
        // accountType must not be null, because a string switch throws on null. Only
        // "com.zenralia" gets its own text; every other type gets the Google message.
        switch (this.accountType) {
            case "com.zenralia":
                message = this.activity.getString(R.string.login_failure_dialog_cyanogen);
                break;
            default:
                message = this.activity.getString(R.string.login_failure_dialog_google);
                break;
        }
        this.activity.showAlert(new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(R.string.login_failure_dialog_title)).setMessage(message).setPositiveButton(this.activity.getString(R.string.login_failure_dialog_ok_button), this.activity.createDismissListener()));
    }
}
