package com.bratano.app.deathstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bratano.SyncMode;
import com.bratano.app.R;
import com.bratano.app.serversync.PackageCharacteristicsEvaluator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

/** J7: the settings screen; seven clicks on the version entry unlock the app testing mode. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsActivityTest {

    // TEMP until Host is public
    static Application host() throws Exception {
        java.lang.reflect.Method m = Class.forName("com.bratano.app.Host").getDeclaredMethod("start");
        m.setAccessible(true);
        return (Application) m.invoke(null);
    }

    @Test
    public void sevenClicksOnTheVersionUnlockTestingMode() throws Exception {
        Application app = host();
        List<String> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter("action_get_app_support_rules"));

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < 7; i++) {
            click(list, "pref_app_version");
        }
        ShadowLooper.idleMainLooper();

        assertTrue(app.getSharedPreferences("SyncPrefs", 0)
                .getBoolean(app.getString(R.string.pref_key_app_testing_mode_unlocked), false));
        assertEquals(1, sent.size());
        assertEquals(SyncMode.SYNC_ALL_NON_BLACKLISTED_APPS, new PackageCharacteristicsEvaluator(app).getSyncMode());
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
