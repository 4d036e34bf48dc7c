/*
 * Runs the tutorial's onboarding flows against a SyncServer started fresh for each test. setUp
 * starts the server, publishes its URL in the "bratano.server.url" system property and starts the
 * app; tearDown stops the server and clears the property. The tests cover sign-up with two account
 * types, a re-shown Welcome dialog, and sign-in with a wrong and then a right passphrase. They
 * check the started activity, the stored account state and what the server holds.
 */
package com.bratano.app.deathstar.tutorial;

import static com.bratano.app.deathstar.tutorial.Onboarding.click;
import static com.bratano.app.deathstar.tutorial.Onboarding.enterAndOk;
import static com.bratano.app.deathstar.tutorial.Onboarding.page;
import static com.bratano.app.deathstar.tutorial.Onboarding.pickAccount;
import static com.bratano.app.deathstar.tutorial.Onboarding.waitFor;
import static com.bratano.app.deathstar.tutorial.Onboarding.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bratano.DeviceList;
import com.bratano.app.Host;
import com.bratano.app.R;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.MainActivity;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.rpc.RequestFactory;
import com.bratano.rpc.http.HttpServerEndpoint;
import com.bratano.standin.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J4: onboarding through the tutorial against the stand-in sync server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class TutorialActivityTest {
    private SyncServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new SyncServer();
        // The property is set before the app starts; the first test also reads it back to reach
        // the same server directly.
        System.setProperty("bratano.server.url", server.start());
        app = Host.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that no later test sees the stopped server's URL.
        System.clearProperty("bratano.server.url");
    }

    @Test
    public void newAccountSignsUpAndRegistersItsDevice() throws Exception {
        TutorialActivity activity = Onboarding.signUp(app, "new@example.com", "s3cret");

        // Takes the intent that signUp only peeked at.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The tutorial finishes itself once it hands over to the main activity.
        assertTrue(activity.isFinishing());
        UserDetailsStore store = new UserDetailsStore(app);
        assertEquals(AccountSyncState.ACCOUNT_UNLOCKED, store.getAccountState());
        // Lists devices with the stored auth token. Exactly one device means sign-up registered
        // this phone once.
        DeviceList devices = new HttpServerEndpoint(System.getProperty("bratano.server.url")).listDevice(
                RequestFactory.createRequest(store.getAuthToken(), 2, app.getString(R.string.build_version)));
        assertEquals(1, devices.getDeviceInfoCount());
    }

    @Test
    public void ambientAccountSignsUpWithTheAmbientToken() throws Exception {
        // The package is installed before sign-up, and the stored account type is checked
        // afterwards.
        Host.install(app, "com.zenralia.ambient.core", "Ambient");

        Onboarding.signUp(app, new Account("cm@example.com", "com.zenralia"), "s3cret");

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        UserDetailsStore store = new UserDetailsStore(app);
        assertEquals(AccountSyncState.ACCOUNT_UNLOCKED, store.getAccountState());
        assertEquals("com.zenralia", store.getAccountType());
    }

    @Test
    public void agreementsAcceptedInAnOlderVersionAreShownAgain() throws Exception {
        // Seeds SyncPrefs with an earlier AgreedToAgreements value before the activity is built.
        app.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE).edit().putString("AgreedToAgreements", "20130601").commit();

        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        page(activity, R.id.sign_up_button).performClick();

        // There is no explicit assertion: waitForDialog throws on timeout, so the test passes only
        // if the Welcome dialog appears.
        waitForDialog(activity, WelcomeDialogFragment.class);
    }

    @Test
    public void existingAccountUnlocksOnlyWithItsPassphrase() throws Exception {
        Onboarding.signUp(app, "old@example.com", "s3cret");
        // Cleared so that the null check and the wait below see only starts caused by this
        // sign-in.
        shadowOf(app).clearNextStartedActivities();

        // The tutorial again (e.g. on a fresh start): it drops the unlocked state and signs in.
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Takes the sign-in link rather than the sign-up button on the same last page.
        page(activity, R.id.sign_in_text).performClick();
        pickAccount(activity, "old@example.com");

        // A wrong passphrase must lead to the incorrect-passphrase dialog, leave the account
        // locked and start no activity.
        enterAndOk(waitForDialog(activity, VerifyPassphraseDialogFragment.class), "wrong");
        waitForDialog(activity, IncorrectPassphraseDialogFragment.class);
        assertEquals(AccountSyncState.ACCOUNT_LOCKED, new UserDetailsStore(app).getAccountState());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // The positive button on the incorrect-passphrase dialog brings the verification dialog
        // back.
        click(activity, DialogInterface.BUTTON_POSITIVE); // try again
        enterAndOk(waitForDialog(activity, VerifyPassphraseDialogFragment.class), "s3cret");
        waitForDialog(activity, FirstSyncDialogFragment.class);
        // Confirms the first sync from the cloud; the main activity starts only after the work
        // that follows, hence the wait.
        click(activity, DialogInterface.BUTTON_POSITIVE); // first sync from the cloud

        Intent main = waitFor(() -> shadowOf(app).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(AccountSyncState.ACCOUNT_UNLOCKED, new UserDetailsStore(app).getAccountState());
    }
}
