/*
 * Adds no methods; it marks a host that can receive this dialog's callbacks.
 */
package com.bratano.app.deathstar.tutorial;

public interface IncorrectPassphraseListener extends TutorialListener {
}
