/*
 * Runs the sign-in and sign-up tutorial: a pager fragment at the root, then a chain of dialog
 * fragments chosen by the user's answers. Each dialog shown is pushed as a TutorialDialogType onto
 * fragmentStack. The stack is saved as ordinals with the account and mode, rebuilt in onCreate and
 * onStart, and its top is shown again in onResumeFragments. Answers come back through the listener
 * interfaces and go to the FirstStageBooter in bootstrapper, which authorizes, sets or checks the
 * passphrase, unlocks and syncs; helper callbacks report back into this activity. One progress or
 * alert dialog is kept in progressDialog, and the flow ends with a Bluetooth check and
 * finishTutorial.
 */
package com.bratano.app.deathstar.tutorial;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;

import com.bratano.AuthType;
import com.bratano.app.R;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DeleteType;
import com.bratano.app.deathstar.AuthCallback;
import com.bratano.app.deathstar.CyanogenAuthUtil;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.deathstar.MainActivity;
import com.bratano.app.deathstar.UserAgreements;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.serversync.BootCallback;
import com.bratano.app.serversync.FirstStageBooter;
import com.bratano.app.serversync.UnlockCallback;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.SignInHandler;
import com.bratano.app.agreements.RecentsLongPressHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.inject.Inject;

public class TutorialActivity extends android.support.v7.app.AppCompatActivity implements
        android.support.v4.app.FragmentManager.OnBackStackChangedListener,
        FirstSyncListener,
        IncorrectPassphraseListener,
        NewAccountNagListener,
        SignInListener,
        SignInSignUpListener,
        VerifyPassphraseListener,
        WelcomeListener,
        AccountExistsListener,
        AccountPickerListener,
        BluetoothLastChanceListener,
        BluetoothOnOffListener,
        CreatePassphraseListener {
    private static final String TAG = "Nextbit.Tutorial";
    /**
     * One tag is shared by every tutorial dialog, so showDialogFragment can find and remove the
     * previous dialog before adding the next. At most one tagged dialog is attached at a time.
     */
    private static final String FRAGMENT_TAG = "currently_shown_dialog_fragment";
    /**
     * Request code used when onAuthProviderSelected starts the sign-in activity; onActivityResult
     * matches it to send an account-added broadcast.
     */
    private static final int CYANOGEN_LOGIN_REQUEST = 1000;
    /**
     * onActivityResult compares this request code against requestCode. A match makes it read an
     * "AuthToken" parcelable from the result.
     */
    private static final int CYANOGEN_RESULT_CODE = 2000;
    /**
     * Local broadcast action that dataDeletionReceiver listens for while the activity is between
     * onResumeFragments and onPause.
     */
    private static final String DATA_DELETION_COMPLETED = "action_data_deletion_completed";

    /**
     * Registered in onStart and unregistered in onStop, which nulls it so a second onStop does not
     * unregister twice.
     */
    BroadcastReceiver accountAddedReceiver;
    /**
     * Set to true when startAccountSetup is waiting on a sign-out sync or a data deletion and
     * shows the initializing spinner.
     */
    boolean initializing = false;
    /**
     * A fresh start takes this from the intent extra. It is not part of the saved state, so it
     * only decides whether the first add of the pager goes on the back stack.
     */
    boolean allowBackButton = true;
    /**
     * Null until an account is picked in onAccountSelected or restored in onStart. authenticate,
     * startSync, syncAccount, finishSignIn, signIn and onPassphraseEntered dereference it without
     * a null check.
     */
    FirstStageBooter bootstrapper;
    /**
     * Account name and type restored from saved state. onStart turns them into an Account and a
     * new bootstrapper, then nulls both.
     */
    String pendingAccountName;
    String pendingAccountType;
    /**
     * Set before an external auth screen is launched. While true, onResumeFragments does not
     * reshow the top dialog when that screen returns.
     */
    volatile boolean authStarted = false;
    /**
     * When true, the next onResumeFragments reshows the stack without resetting the account state,
     * then clears the flag.
     */
    volatile boolean resumedFromRecovery = false;
    /**
     * Saved and restored as its ordinal under "signup_signin".
     */
    SignInMode signInMode = SignInMode.NONE;

    /**
     * Filled by the object-graph injection at the start of onCreate; none of these may be used
     * before that call.
     */
    @Inject DataDeleter mDataDeleter;
    @Inject DeviceManager mDeviceManager;
    @Inject MetricsTracker mMetricsTracker;
    @Inject NetworkMonitor mNetworkMonitor;
    @Inject CyanogenAuthUtil mCyanogenAuthUtil;
    @Inject SignInHandler mSignInHandler;
    @Inject UserAgreements mUserAgreements;

    /**
     * Created in onCreate; onPause drops every callback posted to it, including the pending
     * finishing runnable.
     */
    private Handler handler;
    /**
     * Text of the visible progress spinner, or null when none is shown. It is saved in
     * onSaveInstanceState and shown again in onResumeFragments, so the spinner survives
     * recreation.
     */
    private String progressText;
    /**
     * Holds either a ProgressDialog from showProgress or an alert from showAlert. A new one always
     * replaces and dismisses the old one.
     */
    private Dialog progressDialog;

    // --------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((DeathstarApplication) getApplication()).getObjectGraph().inject(this);

        // Injection has already run here, so the else branch below can query mSignInHandler.
        setContentView(R.layout.activity_tutorial);
        if (savedInstanceState != null) {
            pendingAccountName = savedInstanceState.getString("instance_state_account_name");
            pendingAccountType = savedInstanceState.getString("instance_state_account_type");
            // getInt returns 0 when the key is missing.
            int modeOrdinal = savedInstanceState.getInt("signup_signin");
            // Only an ordinal from NONE through SIGN_IN is accepted; any other value leaves
            // signInMode at its NONE default.
            if (modeOrdinal >= SignInMode.NONE.ordinal() && modeOrdinal <= SignInMode.SIGN_IN.ordinal()) {
                signInMode = SignInMode.values()[modeOrdinal];
            }

            // Ordinals were saved bottom first, so pushing them in order rebuilds the same stack
            // with the same top. An ordinal past the enum's size would throw
            // ArrayIndexOutOfBoundsException.
            int lastFragments[] = savedInstanceState.getIntArray("fragment_list");
            if (lastFragments != null) {
                for (int i : lastFragments) {
                    fragmentStack.push(TutorialDialogType.values()[i]);
                }
            }

            progressText = savedInstanceState.getString("progress_text", null);
        } else {
            // The extra defaults to false when the intent does not carry it.
            allowBackButton = getIntent().getBooleanExtra("allow_back_button", false);

            progressText = null;
            AccountSyncState currentState = mSignInHandler.getAccountState();
            // Any state other than INIT, LOGGING_OUT or LOGGED_OUT is a leftover sign-in, so the
            // account is unset before the tutorial starts.
            if (currentState != AccountSyncState.INIT && currentState != AccountSyncState.LOGGING_OUT && currentState != AccountSyncState.LOGGED_OUT) {
                String msg = "TutorialActivity was started with unclean state (" + mSignInHandler.getAccountState() + ").  Cleaning up.";
                mSignInHandler.unsetAccount();
            }
        }

        // Cleared even after a restore; onStart rebuilds it from pendingAccountName and
        // pendingAccountType.
        bootstrapper = null;
        handler = new Handler();
        accountAddedReceiver = null;

        showRootFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the spinner or alert so its window is not left attached to a destroyed
        // activity.
        dismissProgress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The account is saved only when a bootstrapper holds one. onStart uses these two strings
        // to look the account up again.
        if (bootstrapper != null && bootstrapper.getAccount() != null) {
            outState.putString("instance_state_account_name", bootstrapper.getAccount().name);
            outState.putString("instance_state_account_type", bootstrapper.getAccount().type);
        }
        outState.putInt("signup_signin", signInMode.ordinal());

        // Stack.get(0) is the bottom of the stack. For example, a stack of [ACCOUNT_PICKER,
        // CREATE_PASSPHRASE] saves the picker's ordinal first, and onCreate pushes it first, so
        // CREATE_PASSPHRASE is on top again.
        if (fragmentStack.size() != 0) {
            int ids[] = new int[fragmentStack.size()];
            for (int i=0; i<fragmentStack.size(); i++) {
                ids[i] = fragmentStack.get(i).ordinal();
            }
            outState.putIntArray("fragment_list", ids);
        }
        // Saved even when null; the restore in onCreate then reads null and shows no spinner.
        outState.putString("progress_text", progressText);
    }

    @Override
    public void onResume() {
        super.onResume();

        getSupportActionBar().hide();
        mMetricsTracker.trackScreen("Nextbit.Tutorial");
        // Paired with the removal in onPause, so back-stack events reach onBackStackChanged only
        // while the activity is resumed.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // register broadcast receiver
        final IntentFilter dataDeletionFilter = new IntentFilter();
        dataDeletionFilter.addAction(DATA_DELETION_COMPLETED);
        // Paired with the unregister call in onPause.
        android.support.v4.content.LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(dataDeletionReceiver, dataDeletionFilter);

        // Dialogs are not kept across recreation, so the saved text is shown again in a new
        // spinner.
        if (progressText != null) {
            showProgress(progressText);
        }

        // If the Cyanogen Auth API is resuming the Activity, do no more.
        if (!authStarted) {
            // Pops the saved top dialog and shows it again. The reset flag is false only on the
            // resume that directly follows the recovery flow.
            resumeFragmentStack(!resumedFromRecovery);
        }
        if (resumedFromRecovery) {
            Log.i(TAG, "I think we were resumed from the Recovery Flow for Cyanogen Auth");
            resumedFromRecovery = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        // Removes every pending message and runnable, including the FinishingRunnable posted by
        // finishWithMessage.
        handler.removeCallbacksAndMessages(null);

        // Iterating a Collections.synchronizedList needs a manual lock on the list. Each task is
        // cancelled with interruption, then the list is emptied.
        synchronized (asyncTasks) {
            for (AsyncTask t : (List<AsyncTask>) asyncTasks) {
                t.cancel(true);
            }
            asyncTasks.clear();
        }

        // stop monitoring for data deletion events
        android.support.v4.content.LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(dataDeletionReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only set when onCreate restored an account; for a fresh start both are null and this
        // block is skipped.
        if (pendingAccountName != null && pendingAccountType != null) {
            Account account = findAccount(pendingAccountName, pendingAccountType);

            // The saved account is no longer on the device, so the saved flow is dropped: the
            // stack is emptied and any attached tutorial dialog is removed.
            if (account == null) {
                Log.e(TAG, "Missing account for name=" + pendingAccountName
                        + " and type=" + pendingAccountType);
                fragmentStack.clear();

                android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                final Fragment current = fm.findFragmentByTag(FRAGMENT_TAG);
                if (current != null) {
                    ft.remove(current);
                }
                ft.commit();
            } else {
                // Rebuilds the booter for the restored account so that later steps can use
                // bootstrapper.
                bootstrapper = new FirstStageBooter(getApplicationContext(), account);
            }

            // Cleared so a later onStart does not look the account up again.
            pendingAccountName = null;
            pendingAccountType = null;
        }

        // A new receiver is created on each start. It goes to the app-wide LocalBroadcastManager,
        // which is the same manager onStop reaches through this activity's context.
        accountAddedReceiver = new AccountAddedReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_account_added");
        android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(accountAddedReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (accountAddedReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(accountAddedReceiver);
            accountAddedReceiver = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    private void showRootFragment() {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

        // The pager is found by its class-name tag, so after recreation the fragment that
        // FragmentManager restored is reused rather than added again.
        TutorialPagerFragment fragment = (TutorialPagerFragment) fm.findFragmentByTag(TutorialPagerFragment.class.getName());
        if (fragment == null) {
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
            fragment = new TutorialPagerFragment();

            ft.add(R.id.tutorial_root, fragment, TutorialPagerFragment.class.getName());

            // With a back-stack entry, Back pops the pager and onBackStackChanged then finishes
            // the tutorial.
            if (allowBackButton) {
                ft.addToBackStack(null);
            }

            ft.commit();
        }
    }

    @Override
    public void onNegativeAction() {
        logFragmentStack("onNegativeAction");
        if (fragmentStack.empty()) {
            mSignInHandler.unsetAccount();
        } else {
            // Example: the stack [ACCOUNT_PICKER, CREATE_PASSPHRASE] becomes [ACCOUNT_PICKER].
            // resumeFragmentStack then pops the picker, unsets the account and shows the picker
            // again, which pushes it back.
            fragmentStack.pop();

            if (fragmentStack.empty()) {
                mSignInHandler.unsetAccount();
            } else {
                resumeFragmentStack(true);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Closing a dialog ends the whole flow: the saved stack is dropped and the account is
        // unset.
        fragmentStack.clear();
        mSignInHandler.unsetAccount();
    }

    /**
     * Top is the dialog currently shown. showDialogFragment pushes onto it, and
     * resumeFragmentStack pops the top and shows it again, which pushes it back. For
     * BLUETOOTH_ON_OFF, checkBluetooth decides what is pushed next.
     */
    private final Stack<TutorialDialogType> fragmentStack = new Stack<>();

    private void resumeFragmentStack(boolean resetAccountState) {
        if (fragmentStack.isEmpty()) {
            return;
        }

        // Popped before the dialog is shown again, because showDialogFragment pushes the same type
        // back.
        final TutorialDialogType lastShown = fragmentStack.pop();

        String accountName = null;
        // The account name, when known, is passed to the fragment factory.
        if (bootstrapper != null && bootstrapper.getAccount() != null) {
            accountName = bootstrapper.getAccount().name;
        }

        // The on/off dialog is not rebuilt. checkBluetooth reads the adapter state again, then
        // either shows the last-chance dialog or finishes.
        if (lastShown == TutorialDialogType.BLUETOOTH_ON_OFF) {
            checkBluetooth();
            return;
        } else if (lastShown == TutorialDialogType.ACCOUNT_PICKER && resetAccountState) {
            mSignInHandler.unsetAccount();
        }

        // When the factory returns null the error is logged and the popped entry is not restored.
        final android.support.v4.app.DialogFragment fragment = TutorialDialogType.createFragment(lastShown, accountName, mUserAgreements);
        if (fragment == null) {
            Log.e(TAG, "No fragment for tag " + lastShown);
        } else {
            String.format("resumeFragmentStack last=%s mMode=%s", lastShown, signInMode);

            showDialogFragment(fragment, false);
        }
    }

    /**
     * Returns the flow to its starting point. The failure dialogs call it when no OK button is
     * offered.
     */
    final void resetState() {
        mSignInHandler.unsetAccount();
        fragmentStack.clear();
        pendingAccountName = null;
        pendingAccountType = null;
        signInMode = SignInMode.NONE;
        bootstrapper = null;
        mIsNewAccount = false;
    }

    /**
     * removeAll drops every copy of each type given. Callers must leave at least one entry;
     * onAccountExistsOk pushes its new dialog before calling this.
     */
    void removeFromFragmentStack(TutorialDialogType... targets) {
        fragmentStack.removeAll(Arrays.asList(targets));
        logFragmentStack("removeFromFragmentStack");
        if (fragmentStack.empty()) {
            throw new IllegalStateException("fragmentStack was completely emptied.");
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onBackStackChanged() {
        // The pager is gone, for example because Back popped it, so the tutorial ends without
        // opening MainActivity.
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TutorialPagerFragment.class.getName());
        if (fragment == null) {
            finishTutorial(false);
        }
    }

    @Override
    public void onWelcomeAgreed() {
        // Records the accepted version. onSignUpRequested and onCreateAccount compare it with
        // the current one to skip the welcome dialog.
        SharedPreferences prefs = getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
        String version = mUserAgreements.getVersion();
        prefs.edit().putString("AgreedToAgreements", version).apply();

        String message = "User accepted new agreements version " + version;

        // SIGN_UP goes on to account setup and SIGN_UP_AFTER_SIGN_IN goes on to creating a
        // passphrase; any other mode only records the agreement.
        if (signInMode == SignInMode.SIGN_UP) {
            startAccountSetup();
        } else if (signInMode == SignInMode.SIGN_UP_AFTER_SIGN_IN) {
            showNextFragment(false);
        }
    }

    @Override
    public void onSignUpRequested() {
        // Sign-up proceeds only when checkPlayServices passes; otherwise an error dialog is shown
        // and the mode is left unchanged.
        if (checkPlayServices()) {
            signInMode = SignInMode.SIGN_UP;

            SharedPreferences prefs = getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
            String lastVersion = prefs.getString("AgreedToAgreements", null);
            // The stored version is null when the user never agreed. When it is not current the
            // welcome dialog is shown, and onWelcomeAgreed continues from there.
            if (mUserAgreements.isCurrentVersion(lastVersion)) {
                startAccountSetup();
            } else {
                showDialogFragment(WelcomeDialogFragment.newInstance(mUserAgreements), false);
            }
        }
    }

    final void startAccountSetup() {
        // Clears any spinner or alert left over from a previous attempt before choosing the next
        // step.
        dismissProgress();

        // Without a network, only the no-network alert is shown and the account state is left as
        // it is.
        if (mNetworkMonitor.isAnyNetworkAvailable()) {
            AccountSyncState currentState = mSignInHandler.getAccountState();
            if (currentState == AccountSyncState.LOGGING_OUT) {
                // A full sync finishes the sign-out: while LOGGING_OUT, SyncWorker unregisters
                // the device.
                ServiceBroadcasts.sendSyncRequest(getApplicationContext(), null /* sync id */, null /* package name */);
                // Marks that setup is waiting and keeps a spinner up while the sign-out sync runs.
                initializing = true;
                showProgress(getString(R.string.initializing_dialog));

            } else if (currentState == AccountSyncState.LOGGED_OUT) {
                // Asks for a full delete only once. If a delete was already requested, nothing new
                // is shown.
                if (!mDataDeleter.isDeleteRequested()) {
                    mDataDeleter.requestDelete(DeleteType.FULL_DATA_DELETE);
                    initializing = true;
                    showProgress(getString(R.string.initializing_dialog));
                }

            } else {
                // Any other state, such as INIT, goes straight to the account picker.
                showDialogFragment(new AccountPickerFragment(), false);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.no_network_dialog_title))
                    .setMessage(R.string.no_network_dialog_message)
                    .setPositiveButton(getString(R.string.login_failure_dialog_ok_button),
                            createDismissListener());

            showAlert(builder);
        }
    }

    @Override
    public void onSignInRequested() {
        if (checkPlayServices()) {
            // The mode is set only after the check passes, just as onSignUpRequested does.
            signInMode = SignInMode.SIGN_IN;
            startAccountSetup();
        }
    }

    private boolean checkPlayServices() {
        int apiAvailable = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // The ambient check only runs when Play Services are not available
        if (apiAvailable != 0 && com.zenralia.ambient.common.VersionChecker.checkVersionCompatibility(this) != 0) {
            // The Play Services result code, not the version checker's result, chooses the error
            // text.
            showPlayServicesError(apiAvailable);
            return false;
        }
        return true;
    }

    private void showPlayServicesError(int errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Codes not listed fall to the generic missing-services dialog. Every button, including
        // "Update", uses the same dismiss listener.
        switch (errorCode) {
            case 2:
                builder.setTitle(getString(R.string.check_gapps_outdated_title));
                builder.setMessage(getString(R.string.check_gapps_outdated_message));
                builder.setNegativeButton(android.R.string.cancel, createDismissListener());
                builder.setPositiveButton("Update", createDismissListener());
                break;
            case 3:
            case 9:
                builder.setTitle(getString(R.string.check_gapps_error_title));
                builder.setMessage(getString(R.string.check_gapps_error_message));
                builder.setNeutralButton(android.R.string.ok, createDismissListener());
                break;
            case 12:
                builder.setTitle(getString(R.string.check_gapps_dateinvalid_title));
                builder.setMessage(getString(R.string.check_gapps_dateinvalid_message));
                builder.setNeutralButton(android.R.string.ok, createDismissListener());

                break;
            default:
                builder.setTitle(getString(R.string.check_gapps_and_cyanogen_missing_title));
                builder.setMessage(getString(R.string.check_gapps_and_cyanogen_missing_message));
                builder.setNeutralButton(android.R.string.ok, createDismissListener());
        }
        showAlert(builder);
    }

    @Override
    public void onAuthProviderSelected(AuthType authType) {
        // Set before launching so that onResumeFragments does not reshow the stacked dialog when
        // the auth screen returns.
        authStarted = true;
        switch (authType) {
            case CYANOGEN_AUTH_V1:
                // The result comes back through onActivityResult with CYANOGEN_LOGIN_REQUEST.
                startActivityForResult(mCyanogenAuthUtil.getSignInIntent(), CYANOGEN_LOGIN_REQUEST);
                break;
            default:
                // Passing this activity lets AccountManager start the add-account screen itself;
                // AccountAddedCallback receives the result.
                AccountManager.get(this).addAccount(
                    "com.google",
                    null /*default tokenType*/,
                    null /*no required features*/,
                    null /*no additional opts*/,
                    this,
                    new AccountAddedCallback(getApplicationContext()),
                    null /*handler*/);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result is ignored, and any result other than OK or cancelled shows the auth
        // error dialog.
        if (RESULT_OK == resultCode) {
            // Only the account name is read from the result; the type is always "com.zenralia".
            if (CYANOGEN_LOGIN_REQUEST == requestCode) {
                // set the account we authenticated against
                ServiceBroadcasts.sendAccountAdded(getApplicationContext(),
                        data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
                        "com.zenralia");
            }

            if (CYANOGEN_RESULT_CODE == requestCode) {
                // Result intent has been passed back, verify if it contains an AuthToken object
                com.zenralia.ambient.auth.a_2 token = (com.zenralia.ambient.auth.a_2) data.getParcelableExtra("AuthToken");
                if (null != token) {
                    // Attempt to get the Cyanogen account
                    Account[] accounts = mCyanogenAuthUtil.getAccounts();
                    // If there's at least one cyanogen account active
                    if (null != accounts && accounts.length > 0) {
                        // When several accounts exist, only the first one is authenticated.
                        authenticate(accounts[0], token.a());
                    } else {
                        // No Cyanogen accounts, inform the user
                        showAuthError("com.zenralia");
                    }

                } else {
                    // No Auth Token in the returned data, inform the user
                    showAuthError("com.zenralia");
                }
            }
        } else if (RESULT_CANCELED != resultCode) {
            // Error has occurred, inform the user
            showAuthError("com.zenralia");
        }
    }

    @Override
    public void onAccountSelected(Account pickedAccount) {
        String m = "Picked " + pickedAccount.name + " of type " + pickedAccount.type;

        // The handler records the picked account before any token is fetched.
        mSignInHandler.pickAccount(pickedAccount);

        showProgress(String.format("Checking account %s", pickedAccount.name));

        // This booter is the one that authenticate and the later sign-in steps use.
        bootstrapper = new FirstStageBooter(getApplicationContext(), pickedAccount);
        // Fetches a token for the account in the background; AuthResultCallback receives the
        // outcome.
        runAccountTask(pickedAccount, new AuthResultCallback(this, pickedAccount));
    }

    void showAuthError(String failedType) {
        // Posts to the UI thread, so background callbacks can call this method.
        runOnUiThread(new LoginFailureDialogRunnable(this, failedType));
    }

    /**
     * Any type other than "com.zenralia" is treated as a Google account. A null type throws
     * NullPointerException from the string switch.
     */
    private AuthType authTypeFor(String type) {
        switch (type) {
            case "com.zenralia":
                return AuthType.CYANOGEN_AUTH_V1;
            default:
            return AuthType.GOOGLE_AUTH_V1;
        }
    }

    void showLoginFailure(final boolean showOk) {
        // Without showOk the button has no listener and only closes the dialog, while the state is
        // reset right away below.
        android.content.DialogInterface.OnClickListener onClickListener =
                (showOk ? createDismissListener() : null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.login_failure_dialog_title))
            .setMessage(getString(R.string.login_failure_dialog_nextbit))
            .setPositiveButton(getString(R.string.login_failure_dialog_ok_button),
                    onClickListener);
        showAlert(builder);

        if (!showOk) {
            resetState();
        }
    }

    void showNotWhitelisted(final boolean showOk) {
        // Closes the spinner first so the alert can replace it.
        dismissProgress();
        android.content.DialogInterface.OnClickListener onClickListener = null;
        if (showOk) {
            onClickListener = createDismissListener();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://acme.example/beta"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // When no app can open the enrollment link, a dialog without the enroll button is shown.
        if (intent.resolveActivity(getPackageManager()) == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.user_not_whitelisted_title))
                    .setMessage(getString(R.string.user_not_whitelisted_no_browser_message))
                    .setNeutralButton(android.R.string.ok, onClickListener);
            showAlert(builder);

        } else {
            final android.content.DialogInterface.OnClickListener enrollListener
                    = new StartActivityClickListener(this, intent);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.user_not_whitelisted_title))
                    .setMessage(getString(R.string.user_not_whitelisted_message))
                    .setPositiveButton(getString(R.string.user_not_whitelisted_enroll),
                            enrollListener)
                    .setNegativeButton(getString(android.R.string.cancel), onClickListener);

            showAlert(builder);
        }

        if (!showOk) {
            resetState();
        }
    }

    final void showMultiDeviceBlocked() {
        // The accept button has no listener, so it only closes the dialog; the state is always
        // reset.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.multi_device_blocked_title))
                .setMessage(getString(R.string.multi_device_blocked_message))
                .setPositiveButton(getString(R.string.multi_device_blocked_accept),
                        null);

        showAlert(builder);

        resetState();
    }

    final void showUpdateRequired() {
        // Cancel dismisses the dialog and the positive button goes to UpdateRequiredClickListener;
        // the state is reset either way.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.update_required_title))
                .setMessage(getString(R.string.update_required_message))
                .setNegativeButton(getString(android.R.string.cancel),
                        createDismissListener())
                .setPositiveButton(getString(R.string.update_required_positive_button),
                        new UpdateRequiredClickListener(this));

        showAlert(builder);

        resetState();
    }

    /**
     * bootstrapper must already be set, either by onAccountSelected or by a restore in onStart.
     */
    void authenticate(Account account, String authToken) {
        // The account type picks the auth provider; a null type throws from authTypeFor.
        AuthType authType = authTypeFor(account.type);
        // The listener holds the activity only through a WeakReference, so a pending authorization
        // does not keep it reachable.
        bootstrapper.authorizeAccount(authToken, authType, new ReauthSyncListener(new WeakReference<>(this), account));
    }

    private BootCallback createSyncCallback() {
        return new PreflightCallback(new WeakReference<>(this));
    }

    /**
     * Runs after the user is registered. The preflight check, and then the encryption setup,
     * report to PreflightCallback.
     */
    final void startSync() {
        // PreflightCallback also holds the activity through a WeakReference.
        bootstrapper.checkAccountState(createSyncCallback());
    }

    public void syncAccount() {
        bootstrapper.syncWithCallback(new TutorialSyncListener(new WeakReference<>(this)));
    }

    /**
     * The account is unlocked. An existing account first asks where the first sync should go;
     * FirstSyncListener.onSyncChoiceSaved then registers the device.
     */
    final void finishSignIn() {
        bootstrapper.markAccountUnlocked();
        // Passes true, so showDialogFragment commits with state loss allowed and does not throw if
        // the state was already saved.
        showDialogFragment(new FirstSyncDialogFragment(), true);
    }

    /**
     * A new account has no data in the cloud to choose from, so the device is registered at once.
     */
    final void finishNewAccountSignIn() {
        bootstrapper.markAccountUnlocked();
        registerDevice();
    }

    void showNextFragment(boolean playSound) {
        android.support.v4.app.DialogFragment fragment = new CreatePassphraseFragment();
        showDialogFragment(fragment, playSound);
    }

    @Override
    public void onCreateAccount() {
        // onWelcomeAgreed reads this mode and goes on to the passphrase dialog.
        signInMode = SignInMode.SIGN_UP_AFTER_SIGN_IN;

        final SharedPreferences prefs = getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
        String lastVersion = prefs.getString("AgreedToAgreements", null);
        if (mUserAgreements.isCurrentVersion(lastVersion)) {
            showNextFragment(false);
        } else {
            showDialogFragment(WelcomeDialogFragment.newInstance(mUserAgreements), false);
        }
    }

    @Override
    public void onSyncChoiceSaved() {
        registerDevice();
    }

    @Override
    public void onAccountExistsOk() {
        android.support.v4.app.DialogFragment fragment = new VerifyPassphraseDialogFragment();
        showDialogFragment(fragment, false);
        // Removes the sign-up dialogs so that going back from passphrase entry skips them.
        removeFromFragmentStack(TutorialDialogType.NEW_ACCOUNT_NAG, TutorialDialogType.CREATE_PASSPHRASE, TutorialDialogType.ACCOUNT_EXISTS_NAG);
        signInMode = SignInMode.SIGN_IN;
    }

    private UnlockCallback createSignInCallback() {
        return new UnlockAccountCallback(this);
    }

    void signIn(String password) {
        showProgress("Signing In");
        // The booter checks the passphrase when it requests the settings; UnlockAccountCallback
        // reports the result.
        this.bootstrapper.requestSettings(password, createSignInCallback());
    }

    @Override
    public void onPassphraseEntered(String rawPassword) {
        // Needs a booter with an account, as set by onAccountSelected.
        showProgress(String.format("Creating Acme account for %s", bootstrapper.getAccount().name));
        // Stores the agreements version the user accepted together with the new passphrase.
        bootstrapper.setAccountSettings(rawPassword, mUserAgreements.getVersion(), createSyncCallback());
    }

    @Override
    public void onPassphraseVerified(String password) {
        signIn(password);
    }

    @Override
    public void onForgotPassphrase() {
        android.support.v4.app.DialogFragment fragment = new ForgotPassphraseDialogFragment();
        showDialogFragment(fragment, false);
    }

    @Override
    public void onLastChanceChoice(boolean requestBt) {
        // true turns the adapter on and finishes; false shows the on/off dialog.
        if (requestBt) {
            enableBluetooth();
        } else {
            android.support.v4.app.DialogFragment fragment = new BluetoothOnOffDialogFragment();
            showDialogFragment(fragment, false);
        }
    }

    final void showPassphraseDialog() {
        android.support.v4.app.DialogFragment fragment = new VerifyPassphraseDialogFragment();
        showDialogFragment(fragment, true);
    }

    public void registerDevice() {
        showProgress("Registering Device");
        // The booter registers the device (and GCM) in syncWithCallback.
        syncAccount();
    }

    private boolean isBluetoothDisabled() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Counts as disabled only when an adapter exists, it is off, and more than one device is
        // known. With no adapter at all the tutorial finishes without asking.
        return bt != null && !bt.isEnabled() && !mDeviceManager.hasAtMostOneDevice();
    }

    final void checkBluetooth() {
        if (isBluetoothDisabled()) {
            android.support.v4.app.DialogFragment fragment = new BluetoothLastChanceDialogFragment();
            showDialogFragment(fragment, true);
        } else {
            // A null message makes finishWithMessage use the default finishing text.
            finishWithMessage(null);
        }
    }

    @Override
    public void onOnOffChoice(boolean requestBluetoothOff) {
        if (requestBluetoothOff) {
            // true turns Bluetooth on, despite the parameter's name.
            enableBluetooth();
        } else {
            finishWithMessage(getString(R.string.verb_disable_bluetooth));
        }
    }

    private void enableBluetooth() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt != null) {
            // enable() only starts the switch and its result is not checked; the tutorial finishes
            // either way.
            bt.enable();
        }
        finishWithMessage(getString(R.string.verb_enable_bluetooth));
    }

    private void finishWithMessage(String text) {
        if (text == null) {
            text = getString(R.string.verb_finishing);
        }
        showProgress(text);

        // Taken before the task starts; MinimumDelayTask receives it together with this activity.
        long startTime = SystemClock.elapsedRealtime();
        // The runnable is posted 1000 ms ahead. onPause removes it if the activity pauses first.
        handler.postDelayed(new FinishingRunnable(this), 1000L);
        new MinimumDelayTask(this, startTime).execute();
    }

    void finishTutorial(boolean loadMainFragment) {
        // MainActivity opens only when asked and an account is set. Because of the short-circuit,
        // a null bootstrapper is touched only when loadMainFragment is true.
        if (loadMainFragment && bootstrapper.getAccount() != null) {
            final Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        // The long-press casting activity is enabled only when more than one device is known.
        if (!mDeviceManager.hasAtMostOneDevice()) {
            RecentsLongPressHelper.enableLongPressActivity(getApplicationContext());
        }

        finish();
    }

    final DialogInterface.OnClickListener createDismissListener() {
        return new TutorialDialogClickListener(this);
    }

    private void logFragmentStack(String method) {
        String stack = null;
        // The listing text is built only when debug logging is enabled for TAG.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            stack = "Current Tutorial Fragment Stack from " + method + ": ";
            if (!fragmentStack.isEmpty()) {
                for (TutorialDialogType id : fragmentStack) {
                    stack += "    " + id.name();
                }
            }
        }
    }

    void showDialogFragment(android.support.v4.app.DialogFragment fragment, boolean playRingtone) {
        // A spinner or alert is never left on screen behind a new dialog.
        dismissProgress();

        // The type is pushed before the transaction, so a later save records this dialog even if
        // the commit has not run yet.
        fragmentStack.push(TutorialDialogType.fragmentType(fragment));
        logFragmentStack("showDialogFragment");

        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();

        // Any dialog under the shared tag is removed in the same transaction, so only one tutorial
        // dialog stays attached.
        final Fragment current = fm.findFragmentByTag(FRAGMENT_TAG);
        if (current != null) {
            ft.remove(current);
        }
        // With true, the dialog is added and committed with state loss allowed, so it does not
        // throw after onSaveInstanceState. With false, DialogFragment.show uses a normal commit,
        // which throws IllegalStateException once the state is saved.
        if (playRingtone) {
            ft.add(fragment, FRAGMENT_TAG);
            ft.commitAllowingStateLoss();
        } else {
            fragment.show(ft, FRAGMENT_TAG);
        }
    }

    /**
     * Scans the accounts of the given type and returns the first one whose name matches, or null.
     * A null name throws NullPointerException.
     */
    Account findAccount(String accountName, String accountType) {
        Account account = null;
        AccountManager am = AccountManager.get(this);
        for (Account each : am.getAccountsByType(accountType)) {
            if (accountName.equals(each.name)) {
                account = each;
                break;
            }
        }
        return account;
    }

    // --------------------------------------------------------------------------------------------

    final void showProgress(String progressText) {
        // An existing spinner is reused and only its message changes. An alert in progressDialog
        // is dismissed and replaced with a new spinner.
        if (progressDialog != null && progressDialog instanceof ProgressDialog) {
            this.progressText = progressText;
            ((ProgressDialog) progressDialog).setMessage(this.progressText);

        } else {
            dismissProgress();

            this.progressText = progressText;
            // Indeterminate and not cancelable, so Back cannot close it; it closes only through
            // dismissProgress or by being replaced.
            progressDialog = ProgressDialog.show(this, null, progressText, true, false);
        }
    }

    void showAlert(AlertDialog.Builder builder) {
        dismissProgress();

        // The alert is stored in progressDialog so that dismissProgress and onDestroy close it
        // too. progressText is left null, so an alert is not shown again after recreation.
        progressDialog = builder.show();
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Cleared even when no dialog was open, so onResumeFragments shows nothing.
        progressText = null;
    }

    private void runAccountTask(Account account, AuthCallback callback) {
        new AuthTokenTask(this, account, this, callback).execute();
    }

    /**
     * A raw synchronized list of running tasks; onPause cancels them all and empties it.
     */
    final List asyncTasks = Collections.synchronizedList(new ArrayList());

    volatile boolean paused;

    // Set when the encryption check finds a brand-new account; UnlockAccountCallback reads it.
    boolean mIsNewAccount;

    /**
     * Built with the field initializer; it is registered only between onResumeFragments and
     * onPause.
     */
    private BroadcastReceiver dataDeletionReceiver = new DataDeletionReceiver(this);
}
