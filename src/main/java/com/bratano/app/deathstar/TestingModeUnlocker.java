/*
 * Counts rapid clicks on one preference and flips a boolean testing-mode flag in SharedPreferences
 * once enough arrive. recordClick maintains clickCount and lastClickTime, and onPreferenceClick
 * turns the count into a toast message, keeping one toast on screen at a time. After flipping, it
 * writes the flag, sends ServiceBroadcasts.sendGetAppSupportRules, and resets the count.
 */
package com.bratano.app.deathstar;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

import com.bratano.app.R;
import com.bratano.app.service.ServiceBroadcasts;

import java.util.concurrent.TimeUnit;

/**
 *  Toggles the testing mode flag after repeated clicks on a preference.
 *  From the fourth click on a toast counts down the clicks left; the seventh click toggles it.
 *  Clicks more than five seconds apart start the count over.
 */
class TestingModeUnlocker implements Preference.OnPreferenceClickListener {

    private final SettingsFragment settingsFragment;
    private final SharedPreferences prefs;

    private final int unlockClicks = 7;
    private final int warnClicks = 4;
    private final int toastClicks = 5;

    private int clickCount = 0;
    private long lastClickTime = 0l;

    private Toast toast;

    public TestingModeUnlocker(SettingsFragment settingsFragment, SharedPreferences prefs) {
        this.settingsFragment = settingsFragment;
        this.prefs = prefs;
    }

    private void recordClick() {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click always starts the count at one.
        if ((now - lastClickTime) > TimeUnit.SECONDS.toMillis(5)) {
            clickCount = 0;
        }

        lastClickTime = now;
        clickCount++;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        recordClick();

        if (clickCount >= warnClicks) {
            boolean currentlyUnlocked = prefs.getBoolean(settingsFragment.getString(R.string.pref_key_app_testing_mode_unlocked), false);
            String message = null;

            // Before the seventh click, the message shows the clicks left, worded by the current
            // flag; the fourth click gives 3.
            if (clickCount < unlockClicks) {
                int remaining = unlockClicks - clickCount;

                message = currentlyUnlocked
                        ? settingsFragment.getString(R.string.pref_app_testing_mode_almost_locked, remaining)
                        : settingsFragment.getString(R.string.pref_app_testing_mode_almost_unlocked, remaining);
            }
            else {
                //do toggle
                clickCount = 0;
                boolean newValue = !currentlyUnlocked;

                SharedPreferences.Editor prefEditor = prefs.edit();
                prefEditor.putBoolean(settingsFragment.getString(R.string.pref_key_app_testing_mode_unlocked), newValue);
                // apply updates the in-memory value at once and saves to disk in the background,
                // so the next getBoolean sees the new value.
                prefEditor.apply();

                message = newValue
                        ? settingsFragment.getString(R.string.pref_app_testing_mode_unlocked)
                        : settingsFragment.getString(R.string.pref_app_testing_mode_locked);

                ServiceBroadcasts.sendGetAppSupportRules(settingsFragment.getActivity().getApplicationContext());
            }


            // Cancels the previous toast so rapid clicks replace it instead of queuing behind it.
            if (toast != null) {
                toast.cancel();
            }

            toast = Toast.makeText(settingsFragment.getActivity().getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.show();
        }

        // Returns true even below the warning count, marking every click as handled.
        return true;
    }
}
