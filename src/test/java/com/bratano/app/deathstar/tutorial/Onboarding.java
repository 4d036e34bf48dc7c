/*
 * Drives the tutorial activity's sign-up and sign-in dialogs under Robolectric, tapping through
 * them the way a user would. signUp puts the account into the shadow AccountManager and builds the
 * activity. It opens the pager's last page and walks the Welcome, account-picker and
 * create-passphrase dialogs, then polls until an activity start is recorded. Every step reaches
 * the dialog through the fragment tagged "currently_shown_dialog_fragment", so only one dialog is
 * reachable at a time. waitFor keeps advancing the main looper, so posted callbacks and the app's
 * server work can finish between steps.
 */
package com.bratano.app.deathstar.tutorial;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratano.app.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The user's taps through the tutorial's dialogs, as the screen offers them. */
public final class Onboarding {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private Onboarding() {
    }

    /**
     * A new Google account signs up: Welcome -> account pick -> token -> registerUser -> preflight
     * -> create passphrase -> unlock -> device registered. Returns once the tutorial starts the next
     * activity.
     */
    public static TutorialActivity signUp(Application app, String account, String passphrase) throws Exception {
        // Wraps the name in an Account of type "com.google" and takes the general path below.
        return signUp(app, new Account(account, "com.google"), passphrase);
    }

    public static TutorialActivity signUp(Application app, Account account, String passphrase) throws Exception {
        // The account must be registered before the activity starts, so that pickAccount can later
        // find a row showing its name.
        shadowOf(AccountManager.get(app)).addAccount(account);
        // setup() runs the activity through create, start and resume, so its views exist for
        // page().
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        page(activity, R.id.sign_up_button).performClick();
        click(activity, DialogInterface.BUTTON_POSITIVE); // Welcome: agree
        pickAccount(activity, account.name);
        // The passphrase goes into every field of the dialog, so a confirmation field gets the
        // same text.
        enterAndOk(waitForDialog(activity, CreatePassphraseFragment.class), passphrase);
        // peekNextStartedActivity leaves the intent queued, so callers can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity());
        return activity;
    }

    /** The sign-up / sign-in choice is the pager's last page. */
    public static View page(TutorialActivity activity, int button) {
        ((ViewPager) activity.findViewById(R.id.tutorial_pager)).setCurrentItem(4, false);
        // Runs the main-thread work posted by the page switch before the button is looked up.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(button);
    }

    static void click(TutorialActivity activity, int which) {
        // Idling first lets a just-requested dialog show, so its buttons exist; idling afterwards
        // runs the click's handlers.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) current(activity).getDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void pickAccount(TutorialActivity activity, String name) throws Exception {
        AlertDialog dialog = waitForDialog(activity, AccountPickerFragment.class);
        // The exact-text match usually lands on a TextView inside a list row, so the loop climbs
        // parents until it reaches the view that has a click listener.
        View row = withText(dialog.getWindow().getDecorView(), name);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The positive button confirms the selected account.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void enterAndOk(AlertDialog dialog, String text) {
        for (EditText field : editTexts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            field.setText(text);
        }
        // No idling here; callers follow with waitForDialog or waitFor, which run the looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static AlertDialog waitForDialog(TutorialActivity activity, Class<?> type) throws Exception {
        // Yields null while the current fragment is some other type, or while none is shown, so
        // waitFor keeps polling.
        return waitFor(() -> type.isInstance(current(activity)) ? (AlertDialog) current(activity).getDialog() : null);
    }

    /** Runs the main looper (its clock included) while the app's tasks talk to the server; 20 s at most. */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        // Each round advances the looper clock by 50 ms and then sleeps 20 ms of real time. So
        // 1000 rounds give about 20 s of wall time and 50 s of looper time.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The first non-null value ends the wait; an exception from the condition propagates
            // at once.
            T value = condition.call();
            if (value != null) {
                return value;
            }
            // The real sleep gives threads outside the main looper, such as server calls, time to
            // progress.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static DialogFragment current(TutorialActivity activity) {
        // Returns null when no fragment carries the tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("currently_shown_dialog_fragment");
    }

    /**
     * Depth-first walk that appends to the list it is given and returns that same list.
     */
    private static List<EditText> editTexts(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Returns the first exact text match in depth-first order, or null when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
