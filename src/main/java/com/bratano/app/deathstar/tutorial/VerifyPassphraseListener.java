package com.bratano.app.deathstar.tutorial;

/**
 * Interface that specifies callbacks for {@link VerifyPassphraseDialogFragment}.
 * Classes that contain this fragment must implement this interface.
 */
public interface VerifyPassphraseListener extends TutorialListener {
  /**
   * Host activities receive this through the cast in onAttach.
   */
  void onPassphraseVerified(String passphrase);
  void onForgotPassphrase();
}
