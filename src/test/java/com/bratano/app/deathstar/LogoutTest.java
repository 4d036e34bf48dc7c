/*
 * Exercises the two ways a user ends up logged out: the user logs out from the settings screen, or
 * the device account is removed from the system account list. Each test starts a local sync server
 * and signs in through signedIn(). The test then drives the app through Robolectric and asserts on
 * the local UserDetailsStore and on what the server reports. devices() asks the server how many
 * devices are registered under a token, which is how the tests check that a logout also
 * unregistered the phone on the server side.
 */
package com.bratano.app.deathstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.ListView;

import com.bratano.UserDetails;
import com.bratano.app.Host;
import com.bratano.app.R;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.tutorial.AccountPickerFragment;
import com.bratano.app.deathstar.tutorial.Onboarding;
import com.bratano.app.deathstar.tutorial.TutorialActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** J8: the user logs out in the settings, or the account is removed from the phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LogoutTest {
    /**
     * One name is used both for sign-up and for the Account that is later removed and re-added.
     * The account type is "com.google" in both places, so the removal hits exactly the signed-up
     * account.
     */
    private static final String ACCOUNT = "user@example.com";
    private SyncServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = new SyncServer();
        // The URL returned here is reused by signedIn() for the app and by devices() for direct
        // queries, so both talk to the same server instance.
        url = server.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // signedIn() set this property, so it is cleared here to keep a later test from inheriting
        // a stopped server's URL.
        System.clearProperty("bratano.server.url");
    }

    @Test
    public void userLogoutUnregistersTheDeviceAndDeletesTheData() throws Exception {
        Application app = signedIn();
        UserDetailsStore store = new UserDetailsStore(app);
        // The token is captured before logging out because logout nulls it (checked below).
        // devices() still needs it to query the server afterwards.
        UserDetails token = new UserDetailsStore(app).getAuthToken();
        assertEquals(1, devices(app, token));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs pending main-looper work so the preference list exists before it is clicked.
        ShadowLooper.idleMainLooper();
        SettingsActivityTest.click((ListView) settings.getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list), "pref_logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Logout completes asynchronously, so the assertions wait until the account state is back
        // to INIT.
        Host.await(() -> store.getAccountState() == AccountSyncState.INIT);
        assertTrue(settings.isFinishing());
        // With the pre-logout token, a count of 0 shows the server no longer lists this device.
        assertEquals(0, devices(app, token));
        assertNull(store.getAuthToken());
        assertNull(store.getAccountName());

        // Settings opened again, as from the recent apps, stay open with the logged-out entry.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A fresh SettingsActivity re-reads the stored state. Its logout preference must be
        // disabled and retitled rather than the screen closing itself.
        Preference logout = ((PreferenceFragment) again.getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("pref_logout");
        assertFalse(again.isFinishing());
        assertFalse(logout.isEnabled());
        assertEquals(app.getString(R.string.pref_logout_dialog_title_logged_out), logout.getTitle());
    }

    @Test
    public void removingTheAccountForcesALogoutThatSigningUpAgainFinishes() throws Exception {
        Application app = signedIn();
        UserDetails token = new UserDetailsStore(app).getAuthToken();
        // Seeds this secure setting so the assertion after the forced logout can show it was
        // cleared.
        Settings.Secure.putString(app.getContentResolver(), "recents_long_press_activity",
                "com.bratano.app/.ui.InAppcastingActivity");

        // Removing the account outside the app must trigger the logout on its own, without any UI
        // action.
        AccountManager.get(app).removeAccountExplicitly(new Account(ACCOUNT, "com.google"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 appearing is the signal that the forced logout has been handled.
        Host.await(() -> shadowOf(notifications).getNotification(1) != null);

        assertEquals(app.getString(R.string.notification_title_logged_out),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
        // Unlike a user logout, the state stays LOGGING_OUT until the user signs up again.
        assertEquals(AccountSyncState.LOGGING_OUT, new UserDetailsStore(app).getAccountState());
        assertNull(Settings.Secure.getString(app.getContentResolver(), "recents_long_press_activity"));

        // As the notification asks: the account comes back, and the user signs up in the tutorial.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        // Signing up again through the tutorial is what finishes the pending logout.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        Onboarding.page(tutorial, R.id.sign_up_button).performClick();
        Onboarding.waitForDialog(tutorial, AccountPickerFragment.class);
        // By the time the account picker dialog shows, the state is back to INIT and the old
        // device is gone from the server.
        assertEquals(AccountSyncState.INIT, new UserDetailsStore(app).getAccountState());
        assertEquals(0, devices(app, token));
        // The logged-out notification is cancelled once the logout completes.
        assertNull(shadowOf(notifications).getNotification(1));
    }

    /** The user signed up in the tutorial; the app's services run, as the system starts them. */
    private Application signedIn() throws Exception {
        // The property must be set before Host.start() so the started app uses this test's server.
        System.setProperty("bratano.server.url", url);
        Application app = Host.start();
        Onboarding.signUp(app, ACCOUNT, "s3cret");
        Host.serve(app);
        return app;
    }

    private int devices(Application app, UserDetails token) throws Exception {
        // Builds a listDevice request under the given token and returns only the number of device
        // entries in the reply.
        return new HttpServerEndpoint(url).listDevice(RequestFactory.createRequest(token, 2,
                app.getString(R.string.build_version))).getDeviceInfoCount();
    }
}
