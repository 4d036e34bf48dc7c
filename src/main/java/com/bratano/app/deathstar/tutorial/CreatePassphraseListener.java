/*
 * Callback through which the passphrase dialog delivers the entered passphrase to the host.
 */
package com.bratano.app.deathstar.tutorial;

/**
 * User-defined passphrase wanted.
 */
public interface CreatePassphraseListener extends TutorialListener {
    void onPassphraseEntered(String passphrase);
}
