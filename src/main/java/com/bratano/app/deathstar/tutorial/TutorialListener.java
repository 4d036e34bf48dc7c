package com.bratano.app.deathstar.tutorial;

/**
 * Interface that specifies callbacks for common dialogs in the tutorial flow.
 */
interface TutorialListener {
  /**
   * Called when the user takes the dialog's negative action.
   */
  void onNegativeAction();
  /**
   * Called when the dialog is cancelled.
   */
  void onDismiss();
}
