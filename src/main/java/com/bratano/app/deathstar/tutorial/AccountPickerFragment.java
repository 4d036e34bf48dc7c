package com.bratano.app.deathstar.tutorial;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratano.AuthType;
import com.bratano.app.R;

/**
 * Dialog listing existing com.google and com.zenralia accounts plus "add account" rows. The result
 * goes to the host activity through AccountPickerListener. The choice survives recreation through
 * the saved account name and add-account flag.
 */
public class AccountPickerFragment extends DialogFragment {

    /**
     * The row click handlers use this to re-enable the OK button. It is assigned in
     * buildPickerDialog before the dialog is shown.
     */
    AlertDialog dialog;

    // Chosen account
    Account selectedAccount;

    AuthType authProvider;

    /**
     * Name of the chosen account, or null when nothing or an add option is chosen. This is saved
     * and restored; selectedAccount is not saved and is found again by this name.
     */
    String selectedAccountName;
    boolean addAccount;
    /**
     * Id of the radio button to check when the dialog shows, or -1 for none. It is only valid for
     * the views of the current build, since ids are generated per row.
     */
    int checkedId;

    AccountPickerListener listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        if(savedInstanceState != null) {
            selectedAccountName = savedInstanceState.getString("selected_account_name", null);

            addAccount = savedInstanceState.getBoolean("add_account", false);
        } else {
            selectedAccountName = null;
            addAccount = false;
        }
        // Reset on every build, because old button ids no longer exist. buildPickerDialog sets it
        // again from the restored name or add flag.
        checkedId = -1;

        return buildPickerDialog(getActivity(), new AlertDialog.Builder(themedContext), selectedAccountName);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every callback path checks the listener for null before use, so clearing it silences
        // them.
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time if the host lacks the callback, rather than at the first click.
            listener = (AccountPickerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Acme.AccountPickerFragment.Listener");
        }
    }

    @Override
    public void onCancel(DialogInterface di) {
        // Back or outside touch lands here and reports onDismiss; the OK and Cancel listeners are
        // not called then.
        if (listener != null) {
            listener.onDismiss();
        } else {
            Log.e("Acme.AccountPickerFragment", "Listener is null");
        }
        super.onCancel(di);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key is omitted when no account is chosen, and onCreateDialog then reads the null
        // default. These keys must match the ones read there.
        if(selectedAccountName != null) {
            outState.putString("selected_account_name", selectedAccountName);
        }
        outState.putBoolean("add_account", addAccount);
    }


    // Create an option row without an icon
    private static Pair createOptionRow(Activity activity, String text) {
        return createAccountRow(activity, text, null);
    }

    /**
     * Builds a row with an optional icon and the label on the left and a radio button on the
     * right. Returns Pair(radio button, row layout); callers cast first to RadioButton and second
     * to RelativeLayout. Padding and margin are in pixels.
     */
    private static Pair createAccountRow(Activity activity, String text, String account_type) {
        RelativeLayout row= new RelativeLayout(activity);
        row.setPadding(35, 35, 35, 35);

        LinearLayout labelRow = new LinearLayout(activity);
        labelRow.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);

        // account_type must be non-null past here, because a switch on a null string throws
        // NullPointerException.
        if (account_type != null) {
            // Create icon view if we were passed an account type
            ImageView icon = new ImageView(activity);
            int res_id = iconForAccountType(account_type);
            icon.setImageResource(res_id);

            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            iconParams.rightMargin = 10;

            labelRow.addView(icon, iconParams);
        }

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(activity.getResources().getColor(R.color.nextbit_dark_gray));
        labelRow.addView(textView,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams labelParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);

        row.addView(labelRow, labelParams);

        RadioButton radioButton = new RadioButton(activity);
        // Each button gets a fresh unique id, so group.check(id) and checkedId address exactly one
        // row.
        radioButton.setId(View.generateViewId());

        RelativeLayout.LayoutParams radioParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        radioParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        radioParams.addRule(RelativeLayout.CENTER_VERTICAL);

        row.addView(radioButton, radioParams);

        return Pair.create(radioButton, row);
    }

    /**
     * "com.zenralia" gets its own icon; every other type, including "com.google", gets the Google
     * icon.
     */
    private static int iconForAccountType(String account_type) {
        int resource_id;
        switch (account_type) {
            case "com.zenralia":
                resource_id = R.drawable.cyanogen_c;
                break;

            default:
                resource_id = R.drawable.google_g;
        }

        return resource_id;
    }

    private View createAccountView(Account account, RadioGroup radio_group) {
        Pair pair = createAccountRow(getActivity(), account.name, account.type);

        // The same handler goes on the button and on the whole row. The buttons sit inside row
        // layouts, not directly in the group, so the handler calls group.check itself to keep a
        // single selection.
        AccountRadioClickListener radioClickListener
                = new AccountRadioClickListener(this, radio_group, pair, account);

        // If the same name exists under both types, the later com.zenralia row overwrites
        // checkedId. This matches the selectedAccount pick in buildPickerDialog.
        if (account.name.equals(selectedAccountName)) {
            checkedId = ((RadioButton) pair.first).getId();
        }

        // select when the radio button is checked
        ((RadioButton)pair.first).setOnClickListener(radioClickListener);

        // select when the option row is tapped
        ((RelativeLayout)pair.second).setOnClickListener(radioClickListener);

        return (View) pair.second; // return the row view
    }


    // Build dialog with one entry for each Google and Cyanogen account, plus the add-account options
    private AlertDialog buildPickerDialog(Activity activity, AlertDialog.Builder builder, String account_name) {

        // Set dialog actions
        builder.setPositiveButton(activity.getString(android.R.string.ok), new AccountOkClickListener(this));

        builder.setNegativeButton(activity.getString(android.R.string.cancel), new AccountCancelClickListener(this));

        // Create group containing options
        RadioGroup radioGroup = new RadioGroup(activity);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Google Play Services is present.
        boolean hasGoogle = false;
        // Stays true when the Google check fails, so the title logic treats missing Google
        // services like having no Google accounts.
        boolean noGoogleAccounts = true;
        // Google accounts (0 means the services are available)
        if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == 0) {
            AccountManager accountManager = AccountManager.get(activity);
            Account[] accountList = accountManager.getAccountsByType("com.google");

            for (Account account : accountList) {
                View row = createAccountView(account, radioGroup);
                // Appending at the child count fixes the order: com.google accounts, com.zenralia
                // accounts, then add-Google and add-Cyanogen.
                radioGroup.addView(row, radioGroup.getChildCount(), params);
                if (account.name.equals(account_name)) {
                    // Rebuilds selectedAccount from the restored name; with no match the field is
                    // left as it was.
                    selectedAccount = account;
                }
            }

            noGoogleAccounts = accountList.length == 0; // no existing google accounts
            hasGoogle = true;
        }

        // Offer to add a Cyanogen account if Cyanogen services are present but no account exists.
        boolean hasCyanogen = false;
        if (com.zenralia.ambient.common.VersionChecker.checkVersionCompatibility(activity) == 0) {
            AccountManager accountManager = AccountManager.get(activity);
            Account[] accountList = accountManager.getAccountsByType("com.zenralia");
            if (accountList.length > 0) {
                // there's at least one cyanogen account
                for (Account cm_account : accountList) {
                    View row = createAccountView(cm_account, radioGroup);
                    radioGroup.addView(row, radioGroup.getChildCount(), params);
                    if (cm_account.name.equals(account_name)) {
                        selectedAccount = cm_account;
                    }
                }
            } else {
                // True only when the check returns 0 and no com.zenralia account exists. It
                // controls the add-Cyanogen row and the title.
                hasCyanogen = true;
            }
        }

        // Id of the first "add account" option, if any
        int defaultChecked = -1;

        // add the Google option
        if (hasGoogle) {
            Pair thisRow = createOptionRow(activity,
                    activity.getString(R.string.account_picker_add_google_account));

            AddGoogleAccountClickListener addAccountClickListener
                    = new AddGoogleAccountClickListener(this, radioGroup, thisRow);

            // select when the radio button is checked
            ((RadioButton) thisRow.first).setOnClickListener(addAccountClickListener);

            // select when the option row is tapped
            ((RelativeLayout) thisRow.second).setOnClickListener(addAccountClickListener);

            radioGroup.addView((View) thisRow.second, radioGroup.getChildCount(), params);

            // The add-Google option becomes the default whenever it exists.
            defaultChecked = ((RadioButton) thisRow.first).getId();
        }

        // add the Cyanogen option
        if (hasCyanogen) {
            Pair thisRow = createOptionRow(activity,
                    activity.getString(R.string.account_picker_add_cyanogen_account));
            AddCyanogenAccountClickListener addAccountClickListener
                    = new AddCyanogenAccountClickListener(this, radioGroup, thisRow);

            // select when the radio button is checked
            ((RadioButton) thisRow.first).setOnClickListener(addAccountClickListener);

            // select when the option row is tapped
            ((RelativeLayout) thisRow.second).setOnClickListener(addAccountClickListener);

            radioGroup.addView((View) thisRow.second, radioGroup.getChildCount(), params);

            // Only used as the default when no add-Google option was added.
            if (defaultChecked == -1) {
                defaultChecked = ((RadioButton) thisRow.first).getId();
            }
        }

        // Use the "add" title when there are no Google accounts and a Cyanogen account can be added.
        if (!hasCyanogen || !noGoogleAccounts) {
            builder.setTitle(activity.getString(R.string.account_picker_title_choose));
        } else {
            builder.setTitle(activity.getString(R.string.account_picker_title_add));
        }

        // Put group into fragment
        builder.setView(radioGroup);

        // Select addition of a new account if that was our state previously
        if (addAccount && defaultChecked != -1) {
            // Restores an add option after recreation. Only the flag is saved, so this always
            // picks add-Google when both add rows exist.
            checkedId = defaultChecked;
        }

        // Create dialog and set listener for when it's displayed.
        dialog = builder.create();
        // checkedId is applied and the OK state is set only once the dialog is shown.
        dialog.setOnShowListener(new AccountPickerShowListener(this, radioGroup));
        return dialog;
    }
}
