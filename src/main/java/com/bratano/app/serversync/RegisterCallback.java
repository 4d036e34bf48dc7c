package com.bratano.app.serversync;

/**
 * Callback for registration calls. This is used for
 * {@link FirstStageBooter}.
 */
public interface RegisterCallback
{
  /**
   * The user is not authorized.
   */
  public void onNotAuthorized();

  /**
   * Registration succeeded.
   */
  public void onRegistered(boolean firstTime);
  /**
   * Registration failed and should be retried later.
   */
  public void onRetryLater();
  /**
   * Registration failed because the auth token needs to be fixed up.
   */
  public void onTokenFixupRequired();
  /**
   * Registration failed because this client needs an update.
   */
  public void onClientUpdateRequired();
  /*
   * Dismiss the progress indication.
   */
  public void onDismissProgress();
}
