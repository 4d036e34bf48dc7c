/*
 * Names each dialog fragment the tutorial can show and converts between a fragment and its name in
 * both directions. fragmentType maps a fragment to its constant with instanceof tests.
 * createFragment builds a new fragment for a constant. It passes the sign-in account name or the
 * user-agreement config only to the fragments that take them.
 */
package com.bratano.app.deathstar.tutorial;

import android.support.v4.app.DialogFragment;

import com.bratano.app.deathstar.UserAgreements;

enum TutorialDialogType {
  /**
   * Returned for null or unrecognised fragments; createFragment gives null for it.
   */
  UNKNOWN,
  ACCOUNT_EXISTS_NAG,
  ACCOUNT_PICKER,
  BLUETOOTH_LAST_CHANCE,
  BLUETOOTH_ON_OFF,
  CREATE_PASSPHRASE,
  WELCOME_WITH_TOS_AND_PP,
  FIRST_TIME_SYNC_PREF,
  FORGOT_PASSPHRASE,
  INCORRECT_PASSPHRASE,
  NEW_ACCOUNT_NAG,
  VERIFY_PASSPHRASE;

  /**
   * Tests run in order and the first match wins, so if one of these classes ever extends another,
   * the subclass test must come first. A null fragment fails every test and yields UNKNOWN.
   */
  static TutorialDialogType fragmentType(DialogFragment fragment) {
    if (fragment instanceof AccountExistsNagDialogFragment)
      return ACCOUNT_EXISTS_NAG;
    if (fragment instanceof AccountPickerFragment)
      return ACCOUNT_PICKER;
    if (fragment instanceof BluetoothLastChanceDialogFragment)
      return BLUETOOTH_LAST_CHANCE;
    if (fragment instanceof BluetoothOnOffDialogFragment)
      return BLUETOOTH_ON_OFF;
    if (fragment instanceof CreatePassphraseFragment)
      return CREATE_PASSPHRASE;
    if (fragment instanceof WelcomeDialogFragment)
      return WELCOME_WITH_TOS_AND_PP;
    if (fragment instanceof FirstSyncDialogFragment)
      return FIRST_TIME_SYNC_PREF;
    if (fragment instanceof ForgotPassphraseDialogFragment)
      return FORGOT_PASSPHRASE;
    if (fragment instanceof IncorrectPassphraseDialogFragment)
      return INCORRECT_PASSPHRASE;
    if (fragment instanceof NewAccountNagDialogFragment)
      return NEW_ACCOUNT_NAG;
    if (fragment instanceof VerifyPassphraseDialogFragment)
      return VERIFY_PASSPHRASE;
    return UNKNOWN;
  }

  /**
   * signInAccount is used only by the account-exists, incorrect-passphrase and new-account nag
   * types, and eulaConfig only by the welcome type. The welcome type calls methods on eulaConfig,
   * so it needs a non-null config.
   */
  static DialogFragment createFragment(TutorialDialogType type,
      String signInAccount, UserAgreements eulaConfig) {
    DialogFragment fragment = null;
    // A constant without a case leaves fragment null, the same result as UNKNOWN.
    switch (type) {
      case UNKNOWN:
        return null;
      case ACCOUNT_EXISTS_NAG:
        fragment = AccountExistsNagDialogFragment.newInstance(signInAccount);
        break;
      case ACCOUNT_PICKER:
        fragment = new AccountPickerFragment();
        break;
      case BLUETOOTH_LAST_CHANCE:
        fragment = new BluetoothLastChanceDialogFragment();
        break;
      case BLUETOOTH_ON_OFF:
        fragment = new BluetoothOnOffDialogFragment();
        break;
      case CREATE_PASSPHRASE:
        fragment = new CreatePassphraseFragment();
        break;
      case WELCOME_WITH_TOS_AND_PP:
        fragment = WelcomeDialogFragment.newInstance(eulaConfig);
        break;
      case FIRST_TIME_SYNC_PREF:
        fragment = new FirstSyncDialogFragment();
        break;
      case FORGOT_PASSPHRASE:
        fragment = new ForgotPassphraseDialogFragment();
        break;
      case INCORRECT_PASSPHRASE:
        fragment = IncorrectPassphraseDialogFragment.newInstance(signInAccount);
        break;
      case NEW_ACCOUNT_NAG:
        fragment = NewAccountNagDialogFragment.newInstance(signInAccount);
        break;
      case VERIFY_PASSPHRASE:
        fragment = new VerifyPassphraseDialogFragment();
        break;
    }
    return fragment;
  }
}
