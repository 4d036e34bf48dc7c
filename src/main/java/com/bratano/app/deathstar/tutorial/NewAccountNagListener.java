/*
 * Host callback for the dialog's create-account button.
 */
package com.bratano.app.deathstar.tutorial;

public interface NewAccountNagListener extends TutorialListener {
    public void onCreateAccount();
}
