/*
 * Forwards clicks on SignInFragment's sign-in button to the host's onSignInRequested, unless the
 * fragment is detached.
 */
package com.bratano.app.deathstar.tutorial;

import android.view.View;

class SignInClickListener implements android.view.View.OnClickListener {
    final SignInFragment fragment;

    SignInClickListener(SignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onSignInRequested();
        }
    }
}
