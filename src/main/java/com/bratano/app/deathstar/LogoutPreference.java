/*
 * Settings entry that shows the signed-in account and, on confirmation, signs out and closes the
 * settings screen. Account state is read from the user-details store both at construction and each
 * time the entry is attached, so the dialog text, title, icon and enabled flag follow the current
 * login.
 */
package com.bratano.app.deathstar;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.bratano.app.R;
import com.bratano.app.data.UserDetailsStore;

import javax.inject.Inject;

public class LogoutPreference extends DialogPreference {
    @Inject UserDetailsStore mUserDetailsStore;

    private String accountName;

    /**
     * The store is injected before it is read just below; the context's application must be the
     * app class that holds the graph.
     */
    public LogoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((DeathstarApplication) context.getApplicationContext())
                .getObjectGraph()
                .inject(this);
        accountName = mUserDetailsStore.getAccountName();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Only the confirm button signs out; any other button leaves the account in place.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            signOut();
        }
    }

    @Override
    protected void onAttachedToActivity() {
        accountName = mUserDetailsStore.getAccountName();
        // Having an auth token is what counts as logged in; the account name alone is not checked.
        boolean loggedIn = mUserDetailsStore.getAuthToken() != null;

        if (loggedIn) {
            setNegativeButtonText(R.string.pref_logout_dialog_cancel);
            setPositiveButtonText(R.string.pref_logout_dialog_confirm);
            setDialogMessage(getContext().getResources().getString(R.string.pref_logout_dialog_message_preamble) + accountName);
        }

        setEnabled(loggedIn);

        setTitle(loggedIn ? R.string.pref_logout_dialog_title_logged_in
                : R.string.pref_logout_dialog_title_logged_out);

        String accountType = mUserDetailsStore.getAccountType();

        // A login with no account type signs out and closes the screen; with no login the
        // disabled logged-out entry is shown.
        if(loggedIn && accountType == null){
            signOut();
        }else if(loggedIn){
            setIcon(iconForAccountType(accountType));
            setSummary(accountName);
        }
    }

    /**
     * Any type other than "com.zenralia" gets the Google icon. A null type would throw, which the
     * caller rules out.
     */
    static private int iconForAccountType(String accountType) {
        switch (accountType) {
            case "com.zenralia":
                return R.drawable.cyanogen_c;
            default:
                return R.drawable.google_g;
        }
    }

    /**
     * Assumes the preference is hosted by a SettingsActivity; any other host makes the casts
     * throw.
     */
    private void signOut() {
        ((SettingsActivity) getContext()).getCoordinatorService()
                .logoutCleanup();
        ((SettingsActivity) getContext()).finish();
    }
}
