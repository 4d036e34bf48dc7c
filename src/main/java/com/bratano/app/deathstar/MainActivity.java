/*
 * This is the main tabbed screen. onCreate injects the fields and builds action bar tabs over a
 * ViewPager. It also starts the banner manager and two services, then either restores the saved
 * tab or routes the launch intent to a tab. onResume registers with the bus and the progress
 * store, records metrics and refreshes the action bar. It then sends a signed-out user to the
 * tutorial, or checks Google Play Services. onPause undoes those registrations, and onDestroy
 * stops the banner manager. The options menu holds settings, feedback and debug actions, and
 * onPrepareOptionsMenu hides the debug items.
 */
package com.bratano.app.deathstar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bratano.SyncCommand;
import com.bratano.app.ConfigConstants;
import com.bratano.app.R;
import com.bratano.app.data.ProgressListener;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.tutorial.TutorialActivity;
import com.bratano.app.serversync.CoordinatorService;
import com.bratano.app.serversync.ResponseChecker;
import com.bratano.app.service.AppCastService;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NotificationIconManager;
import com.bratano.app.sync.SignInHandler;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Implementing ProgressListener lets the progress store call onProgressChanged between onResume
 * and onPause.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements ProgressListener, Marker {

    private static final String TAG = "NextbitApp.Main";

    /**
     * Holds only the newest action bar task started by loadActionBar, and onPause cancels that one
     * and clears the field.
     */
    ActionBarUpdateTask actionBarTask;

    /**
     * When set, it is dismissed and reset to null in onResume.
     */
    private ProgressDialog progressDialog;

    private CastPrompt castPrompt;

    /**
     * Holds the DebugMode flag that setDebugMode writes.
     */
    private SharedPreferences prefs;

    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;

    private MantleManager mantleManager;

    @Inject
    MetricsTracker mMetricsTracker;

    @Inject
    ConfigConstants mConfigConstants;

    @Inject
    ProgressStore mProgressStore;

    @Inject
    UserDetailsStore mUserDetailsStore;

    @Inject
    SignInHandler mSignInHandler;

    @Inject
    ActionBarPropertiesUtil mActionBarPropertiesUtil;

    @Inject
    NotificationIconManager mNotificationIconManager;

    private FeedbackSender feedbackSender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The object graph fills the @Inject fields right after super.onCreate, before any step
        // here or in onResume reads them.
        super.onCreate(savedInstanceState);

        ((DeathstarApplication) getApplication()).getObjectGraph().inject(this);

        setContentView(R.layout.activity_main);

        // Cast Prompt
        castPrompt = new CastPrompt(this);

        // The banner view is looked up in the inflated layout, so setContentView must come first.
        // The manager is started here and stopped in onDestroy.
        mantleManager = new MantleManager(this, findViewById(R.id.banner_layout));
        mantleManager.start();

        feedbackSender = new FeedbackSender(this);

        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());

        prefs = getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);

        // Kick off backend
        startService(new Intent(this, CoordinatorService.class));
        // Both services are started on every creation. For a service that is already running,
        // startService only delivers another start request.
        startService(new Intent(this, AppCastService.class));

        // Initialize Action Bar with Tabs
        final ActionBar actionBar = getSupportActionBar();
        // The page-change listener receives the action bar and the tab listener receives the
        // pager, which is how the swipe and tap handlers can reach the other side.
        ViewPager viewPager = (ViewPager) findViewById(R.id.main_activity_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new TabSwipeListener(this, actionBar));
        actionBar.show();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setTitle(R.string.app_name);
        actionBar.setCustomView(R.layout.action_bar);

        // For each of the sections in the app, add a tab to the action bar.
        TabSelectedListener tabSelectedListener = new TabSelectedListener(this, viewPager);
        // There is one tab per adapter page, in page order. Each tab's tag stores its page index
        // so that onSaveInstanceState can read it back.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            CharSequence tabTitle = pagerAdapter.getPageTitle(i);
            ActionBar.Tab newTab = actionBar.newTab().setText(tabTitle).setTabListener(tabSelectedListener);
            setTabIndex(newTab, i);
            actionBar.addTab(newTab);
        }

        // Listen for menu visibility changes
        actionBar.addOnMenuVisibilityListener(new MenuVisibilityListener(this));

        // On recreation the saved tab is restored and the launch intent is not replayed. On a
        // fresh start the launch intent picks the tab. The tabs must already exist, or selectTab
        // ignores the index.
        if (savedInstanceState != null) {
            selectTab(savedInstanceState.getInt("tabIndex"));
        } else {
            onNewIntent(getIntent());
        }

        // Try to load default values for the settings
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A null intent or unknown action matches no branch and leaves the current tab. For
        // example, OPEN_APPS selects tab 1 and scrolls the app list, OPEN_SYNC_FEED selects tab 0
        // and OPEN_DEVICES selects tab 2.
        final String action = intent != null ? intent.getAction() : null;

        if ("com.bratano.app.OPEN_APPS".equals(action)) {
            selectTab(1);
            scrollAppListToTop();
        } else if ("com.bratano.app.OPEN_SYNC_FEED".equals(action)) {
            selectTab(0);
        } else if ("com.bratano.app.OPEN_DEVICES".equals(action)) {
            selectTab(2);
        }
    }

    private static void setTabIndex(ActionBar.Tab tab, int index) {
        tab.setTag(Integer.valueOf(index));
    }

    private static int getTabIndex(ActionBar.Tab tab) {
        // The tag must be the Integer stored by setTabIndex, because a tab without one would make
        // this unboxing throw.
        return (Integer) tab.getTag();
    }

    private void selectTab(int index) {
        ActionBar bar = getSupportActionBar();
        // An index above bar.getTabCount() - 1 is ignored rather than selected.
        if (index <= bar.getTabCount() - 1) {
            bar.getTabAt(index).select();
        }
    }

    private void scrollAppListToTop() {
        // getFragments can return null when no fragment is attached. Every AppListFragment present
        // is scrolled, not only the visible one.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags == null) return;

        for (Fragment f : frags) {
            if (f instanceof AppListFragment) {
                ((AppListFragment) f).scrollToTop();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The index is saved under the same tabIndex key that onCreate reads.
        super.onSaveInstanceState(outState);

        // Save the current tab
        outState.putInt("tabIndex", getTabIndex(getSupportActionBar().getSelectedTab()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the manager stops its model and unregisters its network receiver.
        mantleManager.stop();

        // force a gc
        if (mConfigConstants.isEnabled()) {
            System.gc();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getSupportActionBar().show();

        // Enable events from progress monitor
        DeathstarApplication.getBus().register(this);
        // These registrations are paired with removal in onPause, so events only reach the
        // activity while it is resumed.
        mProgressStore.addListener(this);

        // Since onNewIntent never calls setIntent, this is still the intent that created the
        // activity. Its notification extra is therefore seen again on every resume.
        Intent intent = getIntent();

        // Metrics tracking
        mMetricsTracker.trackScreen(TAG);

        String notifState = intent.getStringExtra("com.bratano.app.notif_state");
        // Only a non-null, non-empty notification state is recorded as a click event.
        if (notifState != null && !notifState.isEmpty()) {
            mMetricsTracker.trackEvent("NotificationClicked", notifState);
        }

        // Starts a new action bar update task, as onProgressChanged also does.
        loadActionBar();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Make sure the logged in account could use the app
        if (!redirectIfSignedOut() && !super.isFinishing()) {
            // This runs only when no tutorial redirect happened and the activity is not finishing.
            // It checks Play Services for a com.google account whose state is not
            // ACCOUNT_UNLOCKED.
            String accountType = mUserDetailsStore.getAccountType();
            if (mSignInHandler.getAccountState() != AccountSyncState.ACCOUNT_UNLOCKED &&
                    "com.google".equals(accountType)) {
                checkPlayServices();
            }
        }

        // The prompt is scheduled on each resume and dismissed in onPause.
        castPrompt.scheduleShow();
    }

    private boolean checkPlayServices() {
        // Any result other than SUCCESS shows a dialog that cannot be cancelled and makes the
        // method return false.
        final int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (available == ConnectionResult.SUCCESS) {
            // All the required play services are available
            return true;
        }

        // Error, show a dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        // The neutral button defaults to an ExitClickListener. Only DATE_INVALID replaces it with
        // a plain OK that has no listener, because the later setNeutralButton call wins.
        alertDialogBuilder.setNeutralButton(android.R.string.ok, new ExitClickListener(this));

        switch (available) {
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                // Google Play Services is disabled or invalid
                alertDialogBuilder.setTitle(getString(R.string.check_gapps_error_title));
                alertDialogBuilder.setMessage(getString(R.string.check_gapps_error_message));
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                // Google Play Services is outdated
                alertDialogBuilder.setTitle(getString(R.string.check_gapps_outdated_title));
                alertDialogBuilder.setMessage(getString(R.string.check_gapps_outdated_message));
                break;
            case ConnectionResult.DATE_INVALID:
                // System date needs adjustment
                alertDialogBuilder.setTitle(getString(R.string.check_gapps_dateinvalid_title));
                alertDialogBuilder.setMessage(getString(R.string.check_gapps_dateinvalid_message));
                alertDialogBuilder.setNeutralButton(android.R.string.ok, null);
                break;
            // Every other code, for example SERVICE_MISSING, shows the reinstall message.
            default:
                // Google Play Services is missing or corrupt, will need reinstalling
                alertDialogBuilder.setTitle(getString(R.string.check_gapps_missing_needs_reinstalling_title));
                alertDialogBuilder.setMessage(getString(R.string.check_gapps_missing_needs_reinstalling_message));
                break;
        }

        alertDialogBuilder.show();

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        castPrompt.dismiss();

        // Disable events from progress monitor
        mProgressStore.removeListener(this);

        if (actionBarTask != null) {
            // cancel(true) may interrupt the running task. Clearing the field lets the next resume
            // start a fresh one.
            actionBarTask.cancel(true);
            actionBarTask = null;
        }

        DeathstarApplication.getBus().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean isDebugMode() {
        // Always returns false, so onPrepareOptionsMenu hides every debug item whatever
        // setDebugMode stored.
        return false;
    }

    public void setDebugMode(boolean enabled) {
        // apply saves the flag without blocking the caller.
        prefs.edit().putBoolean("DebugMode", enabled).apply();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Configure debug menu options
        int[] optionIds = new int[]{
                R.id.action_show_tutorial,
                R.id.action_force_full_logout,
                R.id.action_drop_sync_meta,
                R.id.action_throw_exception,
                R.id.action_show_sync_notification,
                R.id.action_force_sync,
                R.id.action_random_add_to_blacklist,
                R.id.action_random_add_to_blacklist_and_unset_sync
        };

        // The null checks skip ids that are missing from the inflated menu.
        boolean debugModeEnabled = isDebugMode();

        for (int id : optionIds) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(debugModeEnabled);
            }
        }

        MenuItem item = menu.findItem(R.id.action_enable_debug);

        // The debug toggle is checked to match the flag but is always hidden.
        if (item != null) {
            item.setChecked(debugModeEnabled);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Full settings screen
            case R.id.action_settings: {
                mMetricsTracker.trackEvent("Settings");

                Intent intent = new Intent();
                intent.setClass(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            }

            case R.id.action_feedback: {
                mMetricsTracker.trackEvent("Feedback");
                feedbackSender.sendFeedback();
                return true;
            }

            // DEBUG OPTIONS BELOW
            case R.id.action_enable_debug: {
                // Stores the opposite of the item's checked state, which onPrepareOptionsMenu set
                // from isDebugMode.
                setDebugMode(!item.isChecked());
                return true;
            }

            case R.id.action_force_sync: {
                // Generate a new random nonce
                String nonce = UUID.randomUUID().toString();
                // Each forced sync carries a fresh random UUID string as its nonce, and null is
                // passed as the third argument.
                ServiceBroadcasts.sendSyncRequest(getApplicationContext(), nonce, null);
                return true;
            }

            case R.id.action_show_tutorial: {
                launchTutorial(true);
                return true;
            }

            case R.id.action_force_full_logout: {
                // This item and the next only record a response code through ResponseChecker.
                ResponseChecker.setLastResponseCode(SyncCommand.FORCE_LOGOUT);
                return true;
            }

            case R.id.action_drop_sync_meta: {
                ResponseChecker.setLastResponseCode(SyncCommand.DROP_SYNC_META);
                return true;
            }

            case R.id.action_show_sync_notification: {
                // The toast shows On when toggleEnabled returns true and Off when it returns
                // false.
                Toast.makeText(this, "Sync Notification State: " + (mNotificationIconManager.toggleEnabled() ? "On" : "Off"), Toast.LENGTH_SHORT).show();
                return true;
            }

            case R.id.action_random_add_to_blacklist : {
                ServiceBroadcasts.sendRandomBlacklistSyncGroups(getApplicationContext());
                return true;
            }

            case R.id.action_random_add_to_blacklist_and_unset_sync : {
                ServiceBroadcasts.sendRandomBlacklistSyncGroupsUnset(getApplicationContext());
                return true;
            }

            case R.id.action_throw_exception: {
                PackageInfo reqInfo = null;
                try {
                    reqInfo = getPackageManager().getPackageInfo("com.bratano.app",
                            PackageManager.GET_SIGNATURES);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "PackageManager failed to return information about ourselves.");
                }

                for (int i = 0; i < reqInfo.signatures.length; i++) {
                    String signature = "Signature " + i + ": " + reqInfo.signatures[i].toCharsString();
                }

                // DO NOT REMOVE ME, DEBUG ONLY
                throw new RuntimeException();
            }
        }

        // Item ids not matched above go to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged() {
        loadActionBar();
    }

    private void loadActionBar() {
        // Each call replaces the field with a new task, so onPause can reach only the newest one.
        actionBarTask = new ActionBarUpdateTask(this);
        actionBarTask.execute();
    }

    private void launchTutorial(boolean allowBack) {
        final Intent intent = new Intent(this, TutorialActivity.class);
        // allowBack is true from the debug menu item and false from the sign-in redirect.
        intent.putExtra("allow_back_button", allowBack);
        startActivity(intent);

        // Finishing removes this activity from the back stack once the tutorial opens.
        finish();
    }

    private boolean redirectIfSignedOut() {
        // While the activity is finishing, this skips the account check and reports no redirect.
        if (super.isFinishing()) {
            return false;
        }

        String accountName = mUserDetailsStore.getAccountName();
        String accountType = mUserDetailsStore.getAccountType();

        // Launch the tutorial if we do not have an account logged in.
        if (mSignInHandler.getAccountState() != AccountSyncState.ACCOUNT_UNLOCKED ||
                accountName == null || accountType == null) {
            // A locked state or a missing account name or type redirects to the tutorial, with no
            // back option. For example, an unlocked account with a null type still redirects.
            launchTutorial(false);
            return true;
        }

        return false;
    }
}
