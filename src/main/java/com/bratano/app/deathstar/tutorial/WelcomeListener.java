package com.bratano.app.deathstar.tutorial;

/**
 * Interface that specifies callbacks for {@link WelcomeDialogFragment}.
 * Classes that contain this fragment must implement this interface.
 */
public interface WelcomeListener extends TutorialListener {
  /**
   * Sent from the Agree button through WelcomeAgreeClickListener.
   */
  void onWelcomeAgreed();
}
