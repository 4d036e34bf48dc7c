/*
 * Shows the settings screen from an XML preference resource and keeps parts of it in step with
 * stored values and device state. onCreate injects its fields, builds the screen, drops the
 * Wi-Fi-only choice on devices without telephony, fills summaries and links, and starts an
 * UpdateActionBarTask. While the fragment is resumed it listens for preference changes. Turning
 * Wi-Fi-only sync off raises a confirmation dialog. Declining it, cancelling it or leaving the
 * screen unanswered sets the preference back to its first list value.
 */
package com.bratano.app.deathstar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.bratano.app.R;
import com.bratano.app.deathstar.data.UpdateActionBarTask;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.sync.MetricsTracker;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject DeviceManager mDeviceManager;
    @Inject MetricsTracker mMetricsTracker;

    private Dialog dialog;
    private UpdateActionBarTask updateTask;
    private boolean dialogAnswered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DeathstarApplication) getActivity().getApplication()).getObjectGraph().inject(this);
        // The screen is inflated before the findPreference lookups that follow, since they all
        // search this resource.
        addPreferencesFromResource(R.xml.preferences);
        removeTelephonyPreferences();
        updateAutoResolveSummary();
        setupAppVersion();
        setupLegalLinks();
        updateTask = new UpdateActionBarTask(getActivity());
        updateTask.execute(new Void[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Listening is limited to the resumed span, so the checkbox is refreshed here to pick up
        // any change made while the fragment was paused.
        updateAutoResolveCheckbox(getPreferenceScreen().getSharedPreferences());
        mMetricsTracker.trackScreen("Nextbit.SettingsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (dialog != null) {
            // A dialog still unanswered at pause counts as a refusal, so the Wi-Fi-only value is
            // restored before the dialog is dismissed.
            if (dialogAnswered == false)
                resetWifiOnlyPreference();
            dialog.dismiss();
        }
        if (updateTask != null)
            updateTask.cancel(true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getResources().getString(R.string.pref_key_auto_conflict_resolve))) {
            updateAutoResolveCheckbox(sharedPreferences);
        } else if (key.equals(getResources().getString(R.string.pref_key_wifi_only))) {
            // The list stores its value as a string, with "true" as the default when absent.
            // Boolean.parseBoolean accepts only "true", ignoring case, so a stored "false" or any
            // other text opens the dialog.
            String val = sharedPreferences.getString(key, "true");
            boolean syncOnlyOnWifi = Boolean.parseBoolean(val);
            if (syncOnlyOnWifi == false)
                showHighDataUsageDialog();
        }
    }

    private void resetWifiOnlyPreference() {
        ListPreference wifiPreference = (ListPreference) findPreference(getResources().getString(R.string.pref_key_wifi_only));
        // setValueIndex(0) selects and saves the first entry, which fires
        // onSharedPreferenceChanged again for this key. The dialog reappears only if that entry
        // does not parse as true.
        wifiPreference.setValueIndex(0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, for example with the back key, is handled like the negative button.
        resetWifiOnlyPreference();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Anything but the positive button keeps syncing on Wi-Fi only
        if (which != Dialog.BUTTON_POSITIVE)
            resetWifiOnlyPreference();
        // Setting the flag stops onPause from resetting the preference, so a positive answer
        // survives the screen pausing.
        dialogAnswered = true;
    }

    private void showHighDataUsageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.high_data_usage_title));
        builder.setMessage(getString(R.string.high_data_usage_text));
        builder.setNegativeButton(getString(R.string.high_data_usage_cancel), this);
        builder.setPositiveButton(getString(R.string.high_data_usage_ok), this);
        builder.setOnCancelListener(this);
        // The flag is cleared for each new dialog, so an answer to an earlier dialog does not
        // count.
        dialogAnswered = false;
        dialog = builder.create();
        // With outside touches ignored, the dialog ends only through its two buttons or a cancel,
        // and each of these has a handler here.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private boolean isTelephonyAbsent() {
        PackageManager manager = getActivity().getPackageManager();
        boolean result = !manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        return result;
    }

    private void removeTelephonyPreferences() {
        if (isTelephonyAbsent() == false)
            return;

        removePreferenceByKey(getResources().getString(R.string.pref_key_wifi_only));
    }

    private boolean removePreferenceByKey(String key) {
        Preference preference = findPreference(key);
        return removePreferenceRecursive(getPreferenceScreen(), preference);
    }

    /**
     * Searches depth first through nested groups, because removePreference only removes a group's
     * direct children. Matching is by identity, and the first match is removed and returns true. A
     * null or absent preference leaves the screen as it was and returns false.
     */
    private boolean removePreferenceRecursive(PreferenceGroup preferenceGroup, Preference preference) {
        int preferenceCount = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            Preference currentPreference = preferenceGroup.getPreference(i);
            if (currentPreference == preference) {
                preferenceGroup.removePreference(preference);
                return true;
            }
            if (currentPreference instanceof PreferenceGroup) {
                if (removePreferenceRecursive((PreferenceGroup) currentPreference, preference))
                    return true;
            }
        }
        return false;
    }

    private void updateAutoResolveCheckbox(SharedPreferences sharedPreferences) {
        final String pref_auto_conflict_resolve = getResources().getString(R.string.pref_key_auto_conflict_resolve);
        CheckBoxPreference autoResolvePreference = (CheckBoxPreference) findPreference(pref_auto_conflict_resolve);
        // An unset value counts as checked.
        boolean autoResolveChecked = sharedPreferences.getBoolean(pref_auto_conflict_resolve, true);
        autoResolvePreference.setChecked(autoResolveChecked);
    }

    private void setupAppVersion() {
        Preference preference = findPreference("pref_app_version");
        preference.setSummary("1.2.1");

        SharedPreferences settingsPrefs = getActivity().getApplicationContext()
                .getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
        preference.setOnPreferenceClickListener(new TestingModeUnlocker(this, settingsPrefs));
    }

    private void setupLegalLinks() {
        Preference licenseAgreementPreference = findPreference("pref_license_agreement");
        String packageName = getActivity().getPackageName();
        Intent eulaIntent = new Intent(Intent.ACTION_VIEW);
        // Each link's URI uses the app's package name as its scheme, followed by an asset path.
        // Opening it therefore depends on an activity whose intent filter accepts that scheme.
        eulaIntent.setData(Uri.parse(packageName + ":" + "file:///android_asset/html/eula.html"));
        licenseAgreementPreference.setIntent(eulaIntent);

        Preference privacyPolicyePreference = findPreference("pref_privacy_policy");
        Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
        privacyIntent.setData(Uri.parse(packageName + ":" + "file:///android_asset/html/privacy.html"));
        privacyPolicyePreference.setIntent(privacyIntent);
    }

    private void updateAutoResolveSummary() {
        final String pref_auto_conflict_resolve = getString(R.string.pref_key_auto_conflict_resolve);
        Preference autoResolvePreference = findPreference(pref_auto_conflict_resolve);
        // Exactly one device selects the single-device summary. Zero devices, or two or more, get
        // the general summary.
        if (mDeviceManager.getDevices().length==1) {
            autoResolvePreference.setSummary(R.string.pref_auto_conflict_single_device_resolve_summary);
        } else {
            autoResolvePreference.setSummary(R.string.pref_auto_conflict_resolve_summary);
        }
    }
}
