/*
 * Callback reporting sign-in outcome: a username on success, error text on failure.
 */
package com.bratano.app.deathstar;

public interface AuthCallback extends com.zenralia.ambient.auth.b_2 {

    public void onAuthSucceeded(String username);

    public void onAuthFailed(String error);
}
