/*
 * Host callback for a sign-in request from the tutorial sign-in page.
 */
package com.bratano.app.deathstar.tutorial;

public interface SignInListener {
    public void onSignInRequested();
}
