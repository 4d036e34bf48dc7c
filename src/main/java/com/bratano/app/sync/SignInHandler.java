/*
 * Keeps the sync account's name, type and state in memory, mirrors changes into the user details
 * store, and tracks which device Account matches them. The constructor loads the stored values;
 * initAccounts and onAccountsUpdated match device accounts against them; pickAccount, unsetAccount
 * and the logout methods change them. After construction, state changes only through
 * transitionState, which applies a change only when the expected start state is current, or
 * through computeAccountState, which rebuilds it from stored credentials and the cipher key
 * status. One lock guards every field and is re-entered by nested calls.
 */
package com.bratano.app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.bratano.app.data.CipherKeyStatus;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.DeathstarApplication;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Handles tracking of user account used for sync.
 */
public final class SignInHandler {

    private final String tag = "Nextbit.SignInHandler";
    private final Context context;
    @Inject DatabaseHelper mDatabaseHelper;
    @Inject UserDetailsStore mUserDetailsStore;
    /**
     * An intrinsic lock, so re-entry on the same thread, such as clearAccount into unsetAccount or
     * unsetAccount into getAccountState, does not block.
     */
    private final Object lock = new Object();
    /**
     * Null until initAccounts or onAccountsUpdated runs.
     */
    private Account[] accounts;
    /**
     * The device Account matching accountName and accountType, or null when none is present or
     * none has been chosen.
     */
    private Account selectedAccount;
    private String accountName;
    private String accountType;
    /**
     * May be null when nothing is stored; getAccountState then computes it through initAccounts.
     */
    private AccountSyncState accountState;

    /**
     * Injection must come before the reads below, which use the injected store.
     */
    public SignInHandler(Context context) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);
        this.context = context.getApplicationContext();
        this.accountName = mUserDetailsStore.getAccountName();
        this.accountType = mUserDetailsStore.getAccountType();
        this.accountState = mUserDetailsStore.getAccountState();
    }

    /**
     * Loads the device accounts of the stored type and selects the first whose name equals the
     * stored name; a null stored name matches none. A missing state is computed and persisted
     * here.
     */
    public void initAccounts(AccountManager accountManager) {
        synchronized (lock) {
            this.accounts = accountManager.getAccountsByType(accountType);
            if (this.accounts != null) {
                for (Account account : this.accounts) {
                    if (account.name.equals(this.accountName)) {
                        this.selectedAccount = account;
                        break;
                    }
                }
            }

            if (this.accountState == null) {
                this.accountState = computeAccountState();
                mUserDetailsStore.setAccountState(this.accountState);
            }
        }

        String message = "Starting with accountState of: " + this.accountState.toString();
    }

    /**
     * Replaces the known account list, re-matches the selection and reports only a null to
     * non-null change: a selection that appears gives ACCOUNT_AVAILABLE, one that disappears gives
     * ACCOUNT_NO_LONGER_AVAILABLE, and anything else gives ACCOUNT_UNCHANGED.
     */
    public AccountChangeType onAccountsUpdated(Account[] updatedAccounts) {
        // Check to see if the account was added or removed.
        final Account prevAccount;
        final Account account;

        // A null list counts as no accounts, so a selected account becomes unavailable.
        if (updatedAccounts == null) {
            updatedAccounts = new Account[0];
        }
        synchronized (lock) {
            prevAccount = selectedAccount;
            this.accounts = updatedAccounts;

            if (this.selectedAccount == null) {
                if (accountName != null && accountType != null) {
                    for (Account checklistAccount : accounts) {
                        if (checklistAccount.type.equals(accountType) &&
                                checklistAccount.name.equals(accountName)) {
                            Log.i(tag, "Account " + checklistAccount.name + " is now available.");
                            this.selectedAccount = checklistAccount;
                            break;
                        }
                    }
                }
            } else {
                // Account equality compares name and type, so an account that is still listed
                // keeps its selection.
                if (!Arrays.asList(this.accounts).contains(this.selectedAccount)) {
                    this.selectedAccount = null;
                }
            }
            account = this.selectedAccount;
        }

        if (prevAccount != null && account == null) {
            return AccountChangeType.ACCOUNT_NO_LONGER_AVAILABLE;
        } else if (prevAccount == null && account != null) {
            return AccountChangeType.ACCOUNT_AVAILABLE;
        } else {
            return AccountChangeType.ACCOUNT_UNCHANGED;
        }
    }

    /**
     * Selects the account and, when it is non-null, persists its name and type and moves the state
     * from INIT to IDENTITY_CHOSEN; from any other state transitionState only logs. A null
     * argument clears the selection but keeps the stored name, so isLoggedIn stays true.
     */
    public void pickAccount(final Account newSelectedAccount) {
        final Account prevAccount;

        synchronized (lock) {
            prevAccount = selectedAccount;

            if (newSelectedAccount != null) {
                this.accountName = newSelectedAccount.name;
                this.accountType = newSelectedAccount.type;
                mUserDetailsStore.setAccount(newSelectedAccount.name, newSelectedAccount.type);
                transitionState(AccountSyncState.INIT, AccountSyncState.IDENTITY_CHOSEN);
            }

            this.selectedAccount = newSelectedAccount;

            if (newSelectedAccount == null) {
                Log.e(tag, "No account available for accountName=" + accountName);
                for (Account availableAccount : accounts) {
                    Log.e(tag, "Available account. type=" + availableAccount.type + ", name="
                            + availableAccount.name);
                }
            }
        }

        if (!Objects.equals(prevAccount, newSelectedAccount)) {
            if (newSelectedAccount != null) {
                Log.i(tag, "Account picked: " + newSelectedAccount.name);
            }
        }
    }

    /**
     * Acts only when an account is selected. It clears the name, type, auth token and registered
     * user id in memory and in the store, returns the listed states to INIT, and logs any other
     * state without changing it. With no selection it does nothing, even if a name is still
     * stored.
     */
    public void unsetAccount() {
        synchronized (lock) {
            final Account prevSelectedAccount = this.selectedAccount;
            if (prevSelectedAccount != null) {
                accountName = null;
                accountType = null;
                mUserDetailsStore.setAccount(null, null);

                mUserDetailsStore.clearAuthToken();
                mUserDetailsStore.clearRegisterUserId();

                AccountSyncState prevAccountState = getAccountState();
                switch (prevAccountState) {
                    case IDENTITY_CHOSEN:
                    case AUTHENTICATED:
                    case ACCOUNT_LOCKED:
                    case ACCOUNT_INIT:
                    case ACCOUNT_PENDING_UNLOCK:
                    case ACCOUNT_UNLOCKED:
                    case LOGGED_OUT:
                        transitionState(prevAccountState, AccountSyncState.INIT);
                        break;
                    default:
                        Log.w(tag, "Did not expect call to unsetAccount() at accountState: "
                                + prevAccountState);
                }

                selectedAccount = null;
                String message = "Unset selected account: " + prevSelectedAccount.name;
            }
        }
    }

    public String getAccountName() {
        synchronized (lock) {
            return accountName;
        }
    }

    public Account getSelectedAccount() {
        synchronized (lock) {
            return selectedAccount;
        }
    }

    /**
     * Checks to see if a user chose to use sync.
     *
     * @return True if an account name is currently set.
     */
    public boolean isLoggedIn() {
        // Depends on the stored name, not on a matching device account, so it stays true while
        // that account is absent from the device.
        synchronized (lock) {
            return accountName != null;
        }
    }

    /**
     * Takes the lock and then calls unsetAccount, which takes it again on the same thread.
     */
    public void clearAccount() {
        synchronized (lock) {
            unsetAccount();
        }
    }

    /**
     * From ACCOUNT_UNLOCKED or UPGRADE_REQUIRED the state becomes LOGGING_OUT; from any other
     * state it becomes LOGGED_OUT. The state is read without the lock, so if it changes before
     * transitionState runs, the transition is refused and logged.
     */
    public void beginLogOut() {
        AccountSyncState prevState = accountState;
        AccountSyncState nextState;
        switch (prevState) {
            case ACCOUNT_UNLOCKED:
            case UPGRADE_REQUIRED:
                nextState = AccountSyncState.LOGGING_OUT;
                break;
            default:
                nextState = AccountSyncState.LOGGED_OUT;
                break;
        }
        transitionState(prevState, nextState);
    }

    public boolean isLoggingOut() {
        return getAccountState() == AccountSyncState.LOGGING_OUT;
    }

    /**
     * Compare-and-set on the state: when startState is current it stores and persists endState;
     * otherwise it logs and leaves both memory and store unchanged. Example: with state INIT,
     * (INIT, IDENTITY_CHOSEN) applies but (AUTHENTICATED, INIT) does not.
     */
    public void transitionState(AccountSyncState startState, AccountSyncState endState) {
        synchronized (lock) {
            if (startState != accountState) {
                Log.e(tag, String.format("unexpected starting account state %s, %s->%s",
                        accountState.name(), startState.name(), endState.name()));
            } else {
                String.format("state %s, %s->%s",
                        accountState.name(), startState.name(), endState.name());
                accountState = endState;
                mUserDetailsStore.setAccountState(accountState);
            }
        }
    }

    /**
     * Computes a missing state through initAccounts, which also loads the device accounts.
     */
    public AccountSyncState getAccountState() {
        synchronized (lock) {
            if (accountState == null) {
                initAccounts(AccountManager.get(context));
            }
            return accountState;
        }
    }

    /**
     * Recomputes the account state and stores it.
     */
    public void resetAccountState() {
        synchronized (lock) {
            accountState = computeAccountState();
            mUserDetailsStore.setAccountState(accountState);
        }
    }

    /**
     * Builds the state in steps, each needing the one before: INIT; IDENTITY_CHOSEN once a name is
     * set; AUTHENTICATED when the store also holds an auth token, registered user id, account name
     * and type; ACCOUNT_UNLOCKED when that user's cipher key is UNLOCKED. It writes the field as
     * it goes but does not persist; callers do.
     */
    private AccountSyncState computeAccountState() {
        synchronized (lock) {
            accountState = AccountSyncState.INIT;
            if (accountName != null) {
                accountState = AccountSyncState.IDENTITY_CHOSEN;
                if (mUserDetailsStore.getAuthToken() != null && mUserDetailsStore.getRegisterUserId() != null &&
                        mUserDetailsStore.getAccountName() != null && mUserDetailsStore.getAccountType() != null) {
                    accountState = AccountSyncState.AUTHENTICATED;

                    // Check to see if the account is unlocked.
                    String registerUserId = mUserDetailsStore.getRegisterUserId();
                    if (registerUserId != null) {
                        CipherKeyStatus ckStatus = mDatabaseHelper.getCipherKeyDao().getStatus(
                                registerUserId);
                        // Calling equals on the constant means a null status leaves the state at
                        // AUTHENTICATED.
                        if (CipherKeyStatus.UNLOCKED.equals(ckStatus)) {
                            accountState = AccountSyncState.ACCOUNT_UNLOCKED;
                        }
                    }
                }
            }
            return accountState;
        }
    }
}
