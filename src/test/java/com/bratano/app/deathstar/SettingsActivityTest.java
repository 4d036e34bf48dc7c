/*
 * Opens SettingsActivity for a device signed in to a SyncServer and runs three interactions on its
 * PreferenceFragment: seven taps on the version row, declining the dialog raised by turning
 * wifi-only off, and opening the privacy row's page. The static click helper finds a preference
 * row by key and clicks it as the list would; LogoutTest reuses it.
 */
package com.bratano.app.deathstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bratano.SyncMode;
import com.bratano.app.Host;
import com.bratano.app.R;
import com.bratano.app.serversync.PackageCharacteristicsEvaluator;
import com.bratano.app.serversync.SignedInDevice;
import com.bratano.app.ui.LocalWebViewActivity;
import com.bratano.standin.SyncServer;

import java.util.ArrayList;
import java.util.List;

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

/** J7: the settings screen of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsActivityTest {
    /**
     * Each test instance gets a new server; openSettings starts it and stopServer stops it.
     */
    private final SyncServer server = new SyncServer();
    private Context app;
    private PreferenceFragment settings;

    @Before
    public void openSettings() throws Exception {
        SignedInDevice device = SignedInDevice.signIn(server.start());
        app = device.app;
        Host.serve(device.app);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        // The preferences fragment is the one placed in android.R.id.content; the tests look up
        // preferences and the list through it.
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sevenClicksOnTheVersionUnlockTestingMode() {
        List<String> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter("action_get_app_support_rules"));

        // After seven taps the testing-mode flag must be stored and the sync mode switched to
        // SYNC_ALL_NON_BLACKLISTED_APPS.
        for (int i = 0; i < 7; i++) {
            click("pref_app_version");
        }
        ShadowLooper.idleMainLooper();

        assertTrue(app.getSharedPreferences("SyncPrefs", 0)
                .getBoolean(app.getString(R.string.pref_key_app_testing_mode_unlocked), false));
        // Exactly one rules request is broadcast, so the unlock sends it once and not once for
        // every tap.
        assertEquals(1, sent.size());
        assertEquals(SyncMode.SYNC_ALL_NON_BLACKLISTED_APPS, new PackageCharacteristicsEvaluator(app).getSyncMode());
    }

    @Test
    public void refusingHighDataUseKeepsWifiOnly() {
        String key = app.getString(R.string.pref_key_wifi_only);
        ((ListPreference) settings.findPreference(key)).setValue("false");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Declining must leave the stored value at "true".
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(app).getString(key, null));
    }

    @Test
    public void privacyLinkOpensTheBundledPage() {
        click("pref_privacy_policy");

        Intent page = shadowOf(settings.getActivity()).getNextStartedActivity();
        // The data string is compared whole, and the activity that resolves the intent is found
        // through resolveActivity rather than through a component name.
        assertEquals("com.bratano.app:file:///android_asset/html/privacy.html", page.getDataString());
        assertEquals(LocalWebViewActivity.class.getName(),
                app.getPackageManager().resolveActivity(page, 0).activityInfo.name);
    }

    private void click(String key) {
        click((ListView) settings.getView().findViewById(android.R.id.list), key);
    }

    /** Clicks the row of the preference with the given key, as a tap on the settings list does. */
    static void click(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }
}
