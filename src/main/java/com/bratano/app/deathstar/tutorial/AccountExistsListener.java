package com.bratano.app.deathstar.tutorial;

/**
 * Interface that specifies callbacks for
 * {@link AccountExistsNagDialogFragment}.
 * Classes that contain this fragment must implement this interface.
 */
public interface AccountExistsListener extends TutorialListener {
  /**
   * Sent from the OK button through AccountExistsOkClickListener.
   */
  void onAccountExistsOk();
}
