/*
 * Checks two key-value namespaces that two phones share through a SyncServer: user preferences and
 * the app-cast pull record. setUp starts the server, signs a device in, installs PKG with a note
 * and starts the device. It then builds an OtherDevice around the device's own Crypto, so both
 * sides encrypt and decrypt with one key. The other phone reads and writes the server directly.
 * This phone is observed through its SharedPreferences and recorded broadcasts, and through
 * sync(), which sends a sync request and waits for the completion broadcast that carries the same
 * id.
 */
package com.bratano.app.localsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bratano.AppCastPullRecord;
import com.bratano.GetRecordsByKeyRequest;
import com.bratano.KvDataList;
import com.bratano.KvItem;
import com.bratano.KvNamespace;
import com.bratano.PutRecordsRequest;
import com.bratano.app.serversync.OtherDevice;
import com.bratano.app.serversync.SignedInDevice;
import com.bratano.app.security.Crypto;
import com.bratano.standin.SyncServer;
import com.google.protobuf.ByteString;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * J20 + J21: the key-value namespaces that the account's phones share through the sync server.
 * The other phone speaks to the server through the app's own RPC client and encrypts with the
 * account's data key, as the app on that phone does.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class KeyValueSyncTest {
    /**
     * Also the package name expected in the lock-screen widget broadcast.
     */
    static final String PKG = "com.example.notes";
    static final String AUTO_RESOLVE = "pref_key_auto_conflict_resolve";
    /**
     * Only the last broadcast with this action or UNSET_WIDGET counts as the widget's current
     * state.
     */
    static final String SET_WIDGET = "android.intent.action.SET_KEYGUARD_APPLICATION_WIDGET_ACTION";
    static final String UNSET_WIDGET = "android.intent.action.UNSET_KEYGUARD_APPLICATION_WIDGET_ACTION";

    private final SyncServer server = new SyncServer();
    private SignedInDevice device;
    private OtherDevice otherPhone;
    private Crypto crypto;
    /**
     * Counts sync passes so each request id is unique, and the wait matches this pass's completion
     * rather than an earlier one.
     */
    private int syncs;

    @Before
    public void setUp() throws Exception {
        String url = server.start();
        device = SignedInDevice.signIn(url);
        device.install(PKG, 10123, "note.txt", "first");
        device.start();
        crypto = device.get(Crypto.class);
        otherPhone = new OtherDevice(url, crypto);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The other phone writes one record of the namespace, its value encrypted. */
    private void otherPhonePuts(KvNamespace namespace, String key, byte[] value) throws Exception {
        // The key is sent as UTF-8 bytes and the value is encrypted before upload, so the server
        // stores only ciphertext.
        otherPhone.endpoint.putRecords(otherPhone.request(), PutRecordsRequest.newBuilder().setNamespace(namespace)
                .addRecords(KvItem.newBuilder().setKey(ByteString.copyFromUtf8(key))
                        .setValue(crypto.encrypt(ByteString.copyFrom(value)))).build());
    }

    /** The value of the record that the other phone reads from the server, decrypted, or null. */
    private String otherPhoneReads(KvNamespace namespace, String key) throws Exception {
        // One key is asked for; getRecords(0) is the list for that key, and an empty list means
        // the key is absent.
        KvDataList list = otherPhone.endpoint.getRecordsByKey(otherPhone.request(), GetRecordsByKeyRequest.newBuilder().setNamespace(namespace)
                .addKeys(KvItem.newBuilder().setKey(ByteString.copyFromUtf8(key))).build()).getRecords(0);
        return list.getRecordsCount() == 0 ? null : crypto.decrypt(list.getRecords(0).getValue()).toStringUtf8();
    }

    /** This phone runs a sync pass (as a push message or the user would ask for) and waits for its end. */
    private void sync() throws Exception {
        // Pre-increment, so the first pass is "kv-1" and the next "kv-2".
        String id = "kv-" + ++syncs;
        LocalBroadcastManager.getInstance(device.app).sendBroadcast(new Intent("action_sync_request").putExtra("extra_sync_id", id));
        // Waits until device.broadcast finds the completion action with this same id.
        device.await(() -> device.broadcast("action_external_sync_complete", "extra_sync_id", id) != null);
    }

    private Intent lastWidgetBroadcast() {
        Intent last = null;
        // Scans every recorded broadcast in order and keeps the last set or unset one; returns
        // null if there is none.
        for (Intent intent : shadowOf(device.app).getBroadcastIntents()) {
            if (SET_WIDGET.equals(intent.getAction()) || UNSET_WIDGET.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    /** J21: the auto-resolve setting changed on one phone is the setting on the other. */
    @Test
    public void autoResolveSettingTravelsBetweenThePhones() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.app);
        // The committed change must reach the server without an explicit sync(), which is why the
        // wait polls the other phone's reading.
        prefs.edit().putBoolean(AUTO_RESOLVE, false).commit();
        device.await(() -> {
            try {
                return "false".equals(otherPhoneReads(KvNamespace.KVNAMESPACE_USER_PREFS, AUTO_RESOLVE));
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a failed read is rethrown as an
                // AssertionError that fails the test.
                throw new AssertionError(e);
            }
        });

        otherPhonePuts(KvNamespace.KVNAMESPACE_USER_PREFS, AUTO_RESOLVE, "true".getBytes("UTF-8"));
        sync();
        // The default false means only the synced "true" ends the wait.
        device.await(() -> prefs.getBoolean(AUTO_RESOLVE, false));
    }

    /** J20: the app last cast on the other phone is offered on this phone's lock screen, until the user turns that off. */
    @Test
    public void appPulledFromTheOtherPhoneShowsOnTheLockScreen() throws Exception {
        // Record key "a"; the record names PKG, the other phone's client id and the current time.
        otherPhonePuts(KvNamespace.KVNAMESPACE_APP_CAST_PULL_PACKAGE, "a", AppCastPullRecord.newBuilder()
                .setPackageName(PKG).setNextbitId(OtherDevice.CLIENT_ID).setTime(System.currentTimeMillis()).build().toByteArray());
        sync();
        device.await(() -> lastWidgetBroadcast() != null);
        Intent widget = lastWidgetBroadcast();
        assertEquals(SET_WIDGET, widget.getAction());
        assertEquals(PKG, widget.getStringExtra("android.intent.extra.EXTRA_KEYGUARD_APPLICATION_WIDGET_PACKAGE_NAME"));
        // The icon must travel as non-empty bytes.
        assertTrue(widget.getByteArrayExtra("android.intent.extra.EXTRA_KEYGUARD_APPLICATION_WIDGET_ICON").length > 0);

        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putBoolean("pref_pass_setting_pull_key", false).commit();
        // Checked without waiting: the unset broadcast must already be recorded when the commit
        // returns.
        assertEquals(UNSET_WIDGET, lastWidgetBroadcast().getAction());
    }
}
