/*
 * Host callbacks for the two buttons on the sign-in or sign-up page.
 */
package com.bratano.app.deathstar.tutorial;

public interface SignInSignUpListener {
    public void onSignUpRequested();
    public void onSignInRequested();
}
