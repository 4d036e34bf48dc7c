package com.bratano.app.deathstar.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.bratano.app.R;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.deathstar.MainActivity;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.standin.SyncServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

/** J4: onboarding through the tutorial against the stand-in sync server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class TutorialActivityTest {
    private SyncServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new SyncServer();
        System.setProperty("bratano.server.url", server.start());
        java.lang.reflect.Method start = Class.forName("com.bratano.app.Host").getDeclaredMethod("start");
        start.setAccessible(true);
        app = (Application) start.invoke(null);
        android.content.pm.FeatureInfo bluetooth = new android.content.pm.FeatureInfo();
        bluetooth.name = "android.hardware.bluetooth";
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(bluetooth);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("bratano.server.url");
    }

    @Test
    public void newAccountSignsUpAndRegistersItsDevice() throws Exception {
        TutorialActivity activity = signUp("new@example.com", "s3cret");

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        UserDetailsStore store = new UserDetailsStore(app);
        assertEquals(AccountSyncState.ACCOUNT_UNLOCKED, store.getAccountState());
        assertEquals(1, listDevices(store).getDeviceInfoCount());
    }

    @Test
    public void existingAccountUnlocksOnlyWithItsPassphrase() throws Exception {
        signUp("old@example.com", "s3cret");
        shadowOf(app).clearNextStartedActivities();

        // The tutorial again (e.g. on a fresh start): it drops the unlocked state and signs in.
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        page(activity, R.id.sign_in_text).performClick();
        pickAccount(activity, "old@example.com");

        enterAndOk(waitForDialog(activity, VerifyPassphraseDialogFragment.class), "wrong");
        waitForDialog(activity, IncorrectPassphraseDialogFragment.class);
        assertEquals(AccountSyncState.ACCOUNT_LOCKED, new UserDetailsStore(app).getAccountState());
        assertNull(shadowOf(app).peekNextStartedActivity());

        click(activity, DialogInterface.BUTTON_POSITIVE);            // try again
        enterAndOk(waitForDialog(activity, VerifyPassphraseDialogFragment.class), "s3cret");
        waitForDialog(activity, FirstSyncDialogFragment.class);
        click(activity, DialogInterface.BUTTON_POSITIVE);            // first sync from the cloud

        Intent main = waitFor(() -> shadowOf(app).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(AccountSyncState.ACCOUNT_UNLOCKED, new UserDetailsStore(app).getAccountState());
    }

    /** Welcome -> account pick -> token -> registerUser -> preflight -> create passphrase -> unlock -> device. */
    private TutorialActivity signUp(String account, String passphrase) throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        page(activity, R.id.sign_up_button).performClick();
        click(activity, DialogInterface.BUTTON_POSITIVE);            // Welcome: agree
        pickAccount(activity, account);
        enterAndOk(waitForDialog(activity, CreatePassphraseFragment.class), passphrase);
        waitFor(() -> shadowOf(app).peekNextStartedActivity());
        return activity;
    }

    private com.bratano.DeviceList listDevices(UserDetailsStore store) throws Exception {
        return new com.bratano.rpc.http.HttpServerEndpoint(System.getProperty("bratano.server.url"))
                .listDevice(com.bratano.rpc.RequestFactory.createRequest(store.getAuthToken(), 2, app.getString(R.string.build_version)));
    }

    /** The sign-up / sign-in choice is the pager's last page. */
    private static android.view.View page(TutorialActivity activity, int button) {
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.tutorial_pager)).setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        return activity.findViewById(button);
    }

    private static void enterAndOk(AlertDialog dialog, String text) {
        for (EditText field : editTexts(dialog.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            field.setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void click(TutorialActivity activity, int which) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) current(activity).getDialog();
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static DialogFragment current(TutorialActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("currently_shown_dialog_fragment");
    }

    private static void pickAccount(TutorialActivity activity, String name) throws Exception {
        AccountPickerFragment picker = (AccountPickerFragment) waitFor(() -> current(activity) instanceof AccountPickerFragment ? current(activity) : null);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        android.view.View row = withText(dialog.getWindow().getDecorView(), name);
        while (!row.hasOnClickListeners()) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static java.util.List<EditText> editTexts(android.view.View view, java.util.List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                editTexts(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static android.view.View withText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AlertDialog waitForDialog(TutorialActivity activity, Class<?> type) throws Exception {
        return waitFor(() -> type.isInstance(current(activity)) ? (AlertDialog) current(activity).getDialog() : null);
    }

    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
