/*
 * Turns each outcome of a registration started for re-authentication into a step on the tutorial
 * activity. The activity is held by weak reference, and every callback first checks that it still
 * exists and is not destroyed, so a response that arrives after the screen closes is dropped. The
 * failure paths show an error and reset the sign-in handler's account state. Success starts a sync
 * instead.
 */
package com.bratano.app.deathstar.tutorial;

import android.accounts.Account;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.bratano.app.R;
import com.bratano.app.serversync.RegisterCallback;

import java.lang.ref.WeakReference;

class ReauthSyncListener implements RegisterCallback {
  private final WeakReference<TutorialActivity> activityRef;
  private final Account account;

  ReauthSyncListener(final WeakReference<TutorialActivity> activityRef, final Account account) {
    this.activityRef = activityRef;
    this.account = account;
  }

  @Override
  public void onRegistered(boolean started) {
    TutorialActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    // Cleared before branching, so it is false on both the success path and the failure path.
    activity.authStarted = false;
    // Registration did not start, so report the login failure, drop the account state and stop
    // without syncing.
    if (!started) {
      activity.showLoginFailure(true);
      activity.mSignInHandler.resetAccountState();
      return;
    }
    activity.startSync();
  }

  @Override
  public void onNotAuthorized() {
    TutorialActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    activity.showNotWhitelisted(true);
    activity.mSignInHandler.resetAccountState();
  }

  @Override
  public void onRetryLater() {
    TutorialActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    // This fails the tutorial here..so we need them to click the button again.
    activity.showLoginFailure(true);
    activity.mSignInHandler.resetAccountState();
  }

  @Override
  public void onTokenFixupRequired() {
    TutorialActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    // State is reset before the dialog is built. The dialog's dismiss button has no click handler,
    // so it only informs the user.
    activity.resetState();
    // show message and start again..
    SpannableStringBuilder msg = new SpannableStringBuilder(activity.getString(
      R.string.reauth_required, account.name));
    String fullMsg = msg.toString();
    // The formatted string is searched for the account name so that only the name is bolded. If
    // the resource text leaves the name out, indexOf returns -1 and no span is set.
    int start = fullMsg.indexOf(account.name, 0);
    if (start != -1) {
      msg.setSpan(new StyleSpan(Typeface.BOLD), start, start + account.name.length(), 0);
    }
    TextView message = new TextView(activity);
    message.setPadding(35, 35, 35, 35);
    message.setEms(10);
    message.setText(msg, TextView.BufferType.SPANNABLE);
    String interventionMessage = "User intervention required for account " + account.name;
    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
      .setTitle("Action required")
      .setView(message)
      .setPositiveButton(activity.getString(R.string.dialog_download_dismiss), null);
    activity.showAlert(builder);
  }

  @Override
  public void onClientUpdateRequired() {
    TutorialActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    activity.showUpdateRequired();
  }

  @Override
  public void onDismissProgress() {
    TutorialActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    activity.dismissProgress();
  }
}
