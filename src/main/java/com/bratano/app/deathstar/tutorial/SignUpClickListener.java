/*
 * Sends clicks on SignInSignUpFragment's sign-up button to onSignUpRequested. It does nothing
 * after detach has cleared the listener.
 */
package com.bratano.app.deathstar.tutorial;

import android.view.View;

class SignUpClickListener implements android.view.View.OnClickListener {
    final SignInSignUpFragment fragment;

    SignUpClickListener(SignInSignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onSignUpRequested();
        }
    }
}
