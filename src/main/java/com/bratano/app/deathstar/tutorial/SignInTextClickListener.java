/*
 * Sends clicks on SignInSignUpFragment's sign-in image button to onSignInRequested. It does
 * nothing once the fragment's listener has been cleared.
 */
package com.bratano.app.deathstar.tutorial;

import android.view.View;

class SignInTextClickListener implements android.view.View.OnClickListener {
    final SignInSignUpFragment fragment;

    SignInTextClickListener(SignInSignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onSignInRequested();
        }
    }
}
