/*
 * Shows a short-lived overlay that sends the app found in the foreground to another device.
 * onResume finds that package, loads the device list and runs the precondition checks. It then
 * shows either the device chooser (a list, or a horizontal scroller in landscape when the window
 * is narrower than the display) or the failure notices, over a dimmed screenshot. Touches go
 * through handleTouch, which highlights the device under the finger and picks it on release.
 * startCasting, onCastResult and playFinishAnimation each check castState before moving it on, and
 * return early on an unexpected phase. onPause undoes the registrations and always finishes the
 * activity.
 */
package com.bratano.app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.bratano.app.R;
import com.bratano.app.deathstar.AppcastPrefs;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.deathstar.DeviceIconFactory;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.serversync.PackageCharacteristicsEvaluator;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.shared.Device;
import com.bratano.app.sync.ConnectivityState;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.utils.MediaPlayerHelper;
import com.bratano.app.agreements.PackageUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class InAppcastingActivity extends Activity {

    @Inject DeviceManager mDeviceManager;
    @Inject MediaPlayerHelper mMediaPlayerHelper;
    @Inject MetricsTracker mMetricsTracker;
    @Inject NetworkMonitor mNetworkMonitor;
    @Inject PackageCharacteristicsEvaluator mPackageCharacteristicsEvaluator;

    private FrameLayout rootLayout;
    /**
     * Shows the devices through deviceAdapter, or the precheck failures once onResume swaps in
     * preCheckAdapter.
     */
    volatile ListView deviceList;
    private ImageView screenshotView;
    TextView progressText;
    ProgressBar progressBar;
    TextView progressDeviceText;

    HorizontalScrollView deviceScrollView;
    private LinearLayout deviceScrollContent;
    private View touchedView;

    /**
     * Opacity of device icons that are not under the finger; highlightDevice raises an icon to 1
     * and unhighlightDevice drops it back to this value.
     */
    private final float unselectedAlpha = 0.75f;
    private final int animationDurationMs = 400;
    private Runnable scrollRunnable;
    private MediaPlayer swipeSoundPlayer;
    private DisplayMetrics displayMetrics;

    /**
     * Package found in the foreground on resume; it is the package sent in the cast request and
     * the one the precondition checks inspect.
     */
    String lastAppPackage;
    /**
     * Only read in sendCastRequest, where matching lastAppPackage lets the request go out.
     */
    String previousPackage;
    /**
     * Every device from DeviceManager, the current device included; onDeviceSelected branches on
     * its length.
     */
    private Device[] deviceArray;
    /**
     * Devices offered to the user: deviceArray without the current device, or sampleDevice alone
     * when that leaves nothing.
     */
    List devices;
    private Device sampleDevice;
    private DeviceListAdapter deviceAdapter;
    /**
     * Index into devices of the view last hit by findViewAt, or -1 when the touch was over no
     * device.
     */
    private int selectedIndex;
    /**
     * Hashed identifier of the chosen device, passed along with the package in sendCastRequest.
     */
    String selectedDeviceId;
    Handler handler;
    /**
     * Cancelled when a cast result arrives and again in onPause.
     */
    Runnable timeoutRunnable;

    List preCheckFailures;
    private NotificationListAdapter preCheckAdapter;
    /**
     * Widest measured device name in pixels; refreshDevices only raises it and never resets it, so
     * the list never narrows after a later refresh.
     */
    int maxDeviceNameWidth;

    /**
     * Current step of the cast flow; handleTouch and the cast methods branch on it.
     */
    CastPhase castState;
    /**
     * Spring driven from 1 to 0 on each resume; castListener is attached for that run and detached
     * in onPause.
     */
    private com.facebook.rebound.SpringSystem castManager;
    private com.facebook.rebound.Spring castSession;
    private com.facebook.rebound.SpringListener castListener;
    /**
     * Dialog currently on screen, if any, so onPause can dismiss it.
     */
    private AlertDialog currentDialog;
    private BroadcastReceiver resultReceiver = new AppcastResultReceiver(this);
    private DialogInterface.OnClickListener tutorialZeroListener
            = new AppcastDialogClickListener(this);
    private DialogInterface.OnClickListener tutorialOneListener
            = new PositiveDialogClickListener(this);
    private DialogInterface.OnClickListener failureListener
            = new RetryDialogClickListener(this);
    private DialogInterface.OnClickListener okListener
            = new DismissDialogClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DeathstarApplication) getApplication()).getObjectGraph().inject(this);

        castManager = com.facebook.rebound.SpringSystem.create();
        castSession = castManager.createSpring();
        castListener = new SpringTranslationListener(this);

        displayMetrics = getResources().getDisplayMetrics();

        // mMediaPlayerHelper is set only by the inject call above, so this has to come after it.
        swipeSoundPlayer = mMediaPlayerHelper.createPlayer(this,
                R.raw.swipe_b);

        handler = new Handler();

        setContentView(R.layout.appcast_layout);
        rootLayout = (FrameLayout) findViewById(R.id.appcast_layout);
        deviceList = (ListView) findViewById(R.id.appcast_device_list);
        screenshotView = (ImageView) findViewById(R.id.appcast_screenshot);
        progressText = (TextView) findViewById(R.id.appcast_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.appcast_progress_bar);
        progressDeviceText = (TextView) findViewById(R.id.appcast_progress_device_text);
        // Placeholder shown when no other device is known; onResume treats a list holding only
        // this object as passing the checks.
        sampleDevice = new Device("", "", false,
                getString(R.string.pass_sample_device_name),
            0xff000000, "", "", 0, 360);

        rootLayout.setOnTouchListener(new ForwardingTouchListener(this));
        deviceList.setOnTouchListener(new GestureTouchListener(this));
        deviceList.setHapticFeedbackEnabled(true);

        deviceAdapter = new DeviceListAdapter(this, this);
        devices = new ArrayList();

        preCheckAdapter = new NotificationListAdapter(this, this);
        preCheckFailures = new ArrayList();

        deviceList.setAdapter(deviceAdapter);

        // In landscape, when the window is narrower than the real display, the devices are
        // shown in a horizontal scroller instead of the list view
        if (isLandscape() && !isFullWidthDisplay()) {
            // The scroller is only set up here; onResume fills it and adds it to rootLayout once
            // the chooser is shown.
            deviceScrollView = new HorizontalScrollView(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            deviceScrollView.setLayoutParams(lp);
            deviceScrollView.setOnTouchListener(new SwipeTouchListener(this));

            // Posted in onResume after the items are added, so it runs once the scroller has laid
            // them out.
            scrollRunnable = new ScrollToBottomRunnable(this);
        }

        timeoutRunnable = new CastStatusRunnable(this);
    }

    /**
     * Returns the package of the app the user came from, or null when it can't be found, which
     * makes onResume finish the activity.
     */
    private String getForegroundPackage() {
        String packageName;
        // On API 19 and older, the second of the two newest recent tasks is used and the newest
        // one is skipped; with fewer than two tasks the result is null.
        if (Build.VERSION.SDK_INT <= 19) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> info = am.getRecentTasks(2,
                    ActivityManager.RECENT_WITH_EXCLUDED);
            if (info.size() < 2) {
                packageName = null;
            } else {
                packageName = info.get(1).baseIntent.getComponent().getPackageName();
            }
        } else {
            // On newer versions the package comes only from a string extra on the launching
            // intent, and is null when the extra is absent.
            Intent intent = getIntent();
            packageName = intent.getStringExtra("com.cyanogenmod.intent.extra.CURRENT_PACKAGE_NAME");
        }
        return packageName;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so these broadcasts are handled only while
        // the activity is resumed.
        IntentFilter filter = new IntentFilter("action_appcast_result");
        filter.addAction("action_appcast_bluetooth_started");
        filter.addAction("action_process_observer_change");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(resultReceiver, filter);

        String foreground = getForegroundPackage();
        if (foreground == null) {
            finish();
        } else {
            lastAppPackage = foreground;
            // Each resume starts the flow over, whatever phase the last visit ended in.
            castState = CastPhase.PRE_CHECK_CONDITION;

            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(25);

            // Must come before the test below, which looks at the freshly built devices list.
            refreshDevices();
            // When only the sample device is listed, checkPreconditions is skipped by the short
            // circuit and the chooser is shown anyway, so the user can reach the setup tutorial.
            if ((devices.size() == 1 && devices.get(0) == sampleDevice)
                    || checkPreconditions()) {
                castState = CastPhase.CHOOSE_DEVICE;

                if (isLandscape() && !isFullWidthDisplay()) {
                    deviceList.setVisibility(View.GONE);

                    deviceScrollContent = new LinearLayout(this);
                    deviceScrollContent.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

                    // One inflated item per device, with its name and icon and the icon starting
                    // dimmed, mirrors what deviceAdapter shows in the list.
                    for (Device info : (List<Device>) devices) {
                        LayoutInflater inflater = getLayoutInflater();
                        View currentView = inflater.inflate(R.layout.appcast_device_item, null);
                        TextView name = (TextView)currentView.findViewById(R.id.device_name);
                        ImageView icon = (ImageView)currentView.findViewById(R.id.device_icon);
                        name.setText(formatDeviceName(info.getModelName()));
                        int width = (int)getResources().getDimension(R.dimen.appcast_icon_width);
                        int height = (int)getResources().getDimension(R.dimen.appcast_icon_height);
                        icon.setImageDrawable(DeviceIconFactory.createDeviceIcon(
                                    getResources(), info, width, height));
                        icon.setAlpha(unselectedAlpha);
                        deviceScrollContent.addView(currentView);
                    }

                    deviceScrollView.addView(deviceScrollContent);
                    deviceScrollView.post(scrollRunnable);
                    rootLayout.addView(deviceScrollView);
                }
            } else {
                // The failure branch sizes the list to its widest message. Each message is
                // measured in one off-screen TextView, so messages of 300 and 420 px give a width
                // of 420.
                ViewGroup.LayoutParams origListParams = deviceList.getLayoutParams();
                deviceList.setDividerHeight(8);
                LayoutInflater inflater = getLayoutInflater();
                View currentView = inflater.inflate(R.layout.appcast_notification_layout,
                        null, false);
                TextView text = (TextView)currentView.findViewById(
                        R.id.appcast_notification_message);

                int maxWidth = 0;
                for (AppcastNotification info : (List<AppcastNotification>) preCheckFailures) {
                    text.setText(formatDeviceName(info.getMessage()));
                    text.measure(0, 0);
                    maxWidth = Math.max(maxWidth, text.getMeasuredWidth());
                }
                origListParams.width = maxWidth;
                // Set before the adapter swap, so from here on handleTouch turns any touch into
                // dismissOrFinish.
                castState = CastPhase.PRE_CHECK_FAILED;
                preCheckAdapter.notifyDataSetChanged();
                deviceList.setAdapter(preCheckAdapter);
            }

            // Null when takeScreenshot fails, in which case the background is left as it is.
            Bitmap screenshot = takeScreenshot();
            if (screenshot != null) {
                // A screenshot as tall as the display also covers the status bar, so the window
                // goes full screen with a translucent status bar to cover the same area as the
                // image.
                if (screenshot.getHeight() == displayMetrics.heightPixels) {
                    Window window = getWindow();
                    View contentView = findViewById(android.R.id.content);
                    window.setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    window.setFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    contentView.setFitsSystemWindows(false);
                }
                screenshotView.setImageBitmap(screenshot);
                screenshotView.setAlpha(1f);
                // Starts fully opaque and fades to 30% over 300 ms, dimming what lies behind the
                // devices.
                screenshotView.animate().alpha(0.3f)
                        .setDuration(300);
            }

            notifyCastStarted();
            mMetricsTracker.trackScreen("Example.InAppcastingActivity");
            // The spring runs from 1.0 down to 0.0 and castListener receives its updates; onPause
            // removes the listener again.
            castSession.addListener((com.facebook.rebound.SpringListener)castListener);
            castSession.setCurrentValue(1.0);
            castSession.setEndValue(0.0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Set first, so handleTouch ignores every touch that arrives while the activity is going
        // away.
        castState = CastPhase.FINISHED;

        dismissCurrentDialog();
        handler.removeCallbacks(timeoutRunnable);
        castSession.removeListener((com.facebook.rebound.SpringListener)castListener);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(resultReceiver);

        // The activity never survives being paused; it finishes unless it is already finishing.
        if (!isFinishing()) {
            finish();
        }

        overridePendingTransition(0, R.anim.abc_fade_out);
    }

    /**
     * Fills preCheckFailures and returns true only when nothing was added.
     */
    private boolean checkPreconditions() {
        /* "Application-launcher is visible"
         * "Application not available"
         * "Application-enabled flag not enabled"
         * Bluetooth turned off
         * Wifi not connected
         * No data connection
         */

        boolean pass = true;
        // clear the failures of the previous check
        if (!preCheckFailures.isEmpty()){
            preCheckFailures.clear();
        }

        // The three app checks are chained through pass, so at most one of them is recorded. For
        // example, with the launcher in front only the launcher notice is added, and Bluetooth and
        // the network are never checked.
        if (mPackageCharacteristicsEvaluator.isLauncherPackage(lastAppPackage)) {
            preCheckFailures.add(new AppcastNotification(this,
                        getString(R.string.pass_notify_launcher),
                        getString(R.string.pass_notify_title)));
            pass = false;
        }
        if (pass && isConflictActivityTop(lastAppPackage)) {
            preCheckFailures.add(new AppcastNotification(this,
                        getString(R.string.pass_notify_no_app),
                        getString(R.string.pass_notify_title)));
            pass = false;
        }
        // This app's own package skips the eligibility check.
        if (pass && !mPackageCharacteristicsEvaluator.isSyncEligible(lastAppPackage)
                && !lastAppPackage.equals(getPackageName())) {
            preCheckFailures.add(new AppcastNotification(this,
                        getString(R.string.pass_notify_not_enable_app),
                        getString(R.string.pass_notify_title)));
            pass = false;
        }

        // Bluetooth and the network are checked only after the app checks pass, and both may add a
        // notice in the same run.
        if (pass) {
            boolean networkPass = true;

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A null adapter (no Bluetooth on the device) is not counted as a failure.
            if (adapter != null && !adapter.isEnabled()) {
                preCheckFailures.add(new AppcastNotification(this,
                            getString(R.string.pass_notify_bluetooth_disabled),
                            getString(R.string.pass_notify_title)));
                networkPass = false;
            }

            ConnectivityState state = mNetworkMonitor.getState();
            switch (state) {
                case WAITING_FOR_WIFI:
                    preCheckFailures.add(
                            new AppcastNotification(this,
                                getString(R.string.pass_notify_no_wifi),
                                getString(R.string.pass_notify_title)));
                    networkPass = false;
                    break;

                case WAITING_FOR_CONNECTIVITY:
                    preCheckFailures.add(
                            new AppcastNotification(this,
                                getString(R.string.pass_notify_no_data),
                                getString(R.string.pass_notify_title)));
                    networkPass = false;
                    break;

                // Any other connectivity state passes.
                default:
                    break;
            }

            return pass && networkPass;
        }

        return pass;
    }

    /**
     * True only when the foreground package is this app and the second of the two newest recent
     * tasks was started by ConflictActivity.
     */
    private boolean isConflictActivityTop(String lastAppPackage) {
        boolean result = false;
        if (getPackageName().equals(lastAppPackage)) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> info = am.getRecentTasks(2,
                    ActivityManager.RECENT_WITH_EXCLUDED);
            if (info.size() >= 2) {
                String secondTopActivity = info.get(1).baseIntent.getComponent().getClassName();
                if (ConflictActivity.class.getName().equals(secondTopActivity)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Hit test for a touch point. It returns the device view under it and stores that device's
     * index in selectedIndex as a side effect, or sets -1 and returns null.
     */
    private View findViewAt(float x, float y) {
        View result;
        int total;

        if (isLandscape() && !isFullWidthDisplay()) {
            // Touch coordinates are relative to the scroller, while child bounds are relative to
            // its content, so the scroll offset is added first.
            x += deviceScrollView.getScrollX();
            y += deviceScrollView.getScrollY();
            total = deviceScrollContent.getChildCount();

            for (int i = 0; i < total; i++) {
                View current = deviceScrollContent.getChildAt(i);
                if (current.getVisibility() == View.VISIBLE && x >= current.getLeft()
                        && x < current.getRight() && y >= current.getTop()
                        && y < current.getBottom()) {
                    selectedIndex = i;
                    return current;
                }
            }
        } else {
            // The loop runs over the adapter's count, but child views exist only for visible rows,
            // so indexes past them give null and are skipped.
            total = deviceList.getCount();
            x += deviceList.getScrollX();
            y += deviceList.getScrollY();

            for (int i = 0; i < total; i++) {
                View current = deviceList.getChildAt(i);
                if (current != null && current.getVisibility() == View.VISIBLE
                        && x >= current.getLeft() && x < current.getRight()
                        && y >= current.getTop() && y < current.getBottom()) {
                    // Child positions count from the first visible row, so it is added back: with
                    // row 3 first on screen, child 1 is device 4.
                    selectedIndex = i + deviceList.getFirstVisiblePosition();
                    return current;
                }
            }
        }

        selectedIndex = -1;
        return null;
    }

    private void highlightDevice(View currentView) {
        ImageView icon = (ImageView)currentView.findViewById(R.id.device_icon);
        icon.animate().alpha(1f).setDuration(100);
    }

    private void unhighlightDevice(View currentView) {
        if (currentView != null) {
            ImageView icon = (ImageView)currentView.findViewById(R.id.device_icon);
            icon.animate().alpha(unselectedAlpha).setDuration(100);
        }
    }

    /**
     * Always returns true, so each touch is consumed here.
     */
    boolean handleTouch(MotionEvent event) {
        View currentView;

        switch (castState) {
            case FINISHED:
                return true;

            // While failures are shown, any touch closes the activity.
            case PRE_CHECK_FAILED:
                dismissOrFinish();
                return true;

            default:
                break;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                currentView = findViewAt(event.getX(), event.getY());
                // Sound and haptic feedback fire only when the finger moves onto a different
                // device, not on every move event.
                if (currentView != null && touchedView != currentView) {
                    deviceList.playSoundEffect(SoundEffectConstants.CLICK);
                    deviceList.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    unhighlightDevice(touchedView);
                    highlightDevice(currentView);
                    touchedView = currentView;
                } else if (currentView == null && touchedView != null) {
                    unhighlightDevice(touchedView);
                    touchedView = null;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing over a device chooses it; releasing anywhere else closes the overlay.
                if (touchedView == null) {
                    // The touch ended outside of any device
                    dismissOrFinish();
                } else {
                    unhighlightDevice(touchedView);
                    touchedView = null;
                    onDeviceSelected();
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Acts on selectedIndex as left by the last findViewAt call.
     */
    private void onDeviceSelected() {
        if (selectedIndex == -1) {
            // The user didn't select a device icon, so ignore the event
            return;
        }

        Device deviceInfo = (Device) devices.get(selectedIndex);
        // An empty deviceArray means only the sample device was listed, so a setup tutorial is
        // shown instead of a cast.
        if (deviceArray.length == 0) {
            TextView message = createMessageView();
            message.setText(Html.fromHtml(getString(R.string.pass_tutorial_0_device_message)),
                    BufferType.SPANNABLE);
            currentDialog = createDialogWithView(getString(R.string.pass_tutorial_0_device_title),
                    message, getString(android.R.string.cancel), tutorialZeroListener,
                    getString(R.string.pass_tutorial_0_device_setup), tutorialZeroListener);
            showDialog(currentDialog);
        } else if (deviceArray.length == 1) {
            startCasting(true);
        } else {
            // With several devices, the chosen index is tracked and the device's hashed id is kept
            // for the request.
            mMetricsTracker.trackEventWithCount("InAppcasting", "selected_device_index",
                    selectedIndex);
            selectedDeviceId = deviceInfo.getHashedIdentifier();
            startCasting(false);
        }
    }

    /**
     * Null or empty model names fall back to a default name before being put into the display
     * template.
     */
    String formatDeviceName(String model) {
        if (model == null || model.isEmpty()) {
            model = getString(R.string.pass_device_name_default);
        }
        return getString(R.string.pass_device_name, model);
    }

    /**
     * Returns the formatted name of the listed device with that hashed id, or null when none
     * matches.
     */
    final String getDeviceNameById(String id) {
        for (Device info : (List<Device>) devices) {
            if (info.getHashedIdentifier().equals(id)) {
                return formatDeviceName(info.getModelName());
            }
        }
        return null;
    }

    /**
     * Rebuilds deviceArray and devices from DeviceManager, then widens the list to fit the longest
     * name next to an icon.
     */
    private void refreshDevices() {
        deviceArray = mDeviceManager.getDevices();
        devices = new ArrayList();

        for (Device info : deviceArray) {
            if (!info.isCurrentDevice()) {
                devices.add(info);
            }
        }

        if (devices.isEmpty()) {
            devices.add(sampleDevice);
        }

        // fixed name textview's width to size of maximum text width so that it doesn't cut other
        // views.
        LayoutInflater inflater = getLayoutInflater();
        View currentView = inflater.inflate(R.layout.appcast_device_item, null, false);
        TextView name =(TextView)currentView.findViewById(R.id.device_name);
        for (Device info : (List<Device>) devices) {
            if (!info.isCurrentDevice()) {
                name.setText(formatDeviceName(info.getModelName()));
                name.measure(0, 0);
                maxDeviceNameWidth = Math.max(maxDeviceNameWidth, name.getMeasuredWidth());
            }
        }

        int width = (int)getResources().getDimension(R.dimen.appcast_icon_width);
        deviceList.getLayoutParams().width = maxDeviceNameWidth + width;
        // Lets the list adapter pick up the rebuilt devices list.
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the broadcast only in ATTEMPTING_CAST, and only when lastAppPackage matches
     * previousPackage or this app's own package; otherwise nothing is sent from here.
     */
    final void sendCastRequest() {
        boolean force;
        if (lastAppPackage.equals(previousPackage) || lastAppPackage.equals(getPackageName())) {
            force = true;
        } else {
            force = false;
        }

        if (castState == CastPhase.ATTEMPTING_CAST && force) {
            ServiceBroadcasts.sendAppCast(this, lastAppPackage, selectedDeviceId);
        }
    }

    /**
     * Accepted only in ATTEMPTING_CAST. It moves the flow to ATTEMPTED_CAST and cancels the
     * timeout before handling the status.
     */
    final void onCastResult(int status, String pkg, String version) {
        String appName;

        if (castState != CastPhase.ATTEMPTING_CAST) {
            String.format(Locale.US, "invalid transition %s->%s", castState.name(),
                    CastPhase.ATTEMPTED_CAST.name());
            return;
        } else {
            castState = CastPhase.ATTEMPTED_CAST;
        }

        handler.removeCallbacks(timeoutRunnable);
        TextView message;
        // appName stays null when no package is given, and is then passed as-is into the error
        // strings.
        if (pkg != null) {
            appName = PackageUtils.getAppLabel(this, pkg);
        } else {
            appName = null;
        }

        switch (status) {
            case 0:  // STATUS_SUCCESS
                finishAfterAnimation();
                return;
            // Tracks the failure and then falls through to the generic failure dialog below.
            case 2:
                mMetricsTracker.trackCastFailure(lastAppPackage);
                break;
            case 3:  // STATUS_MISMATCH_VERSION
                currentDialog = createDialog(getString(R.string.pass_mismatch_version_error_title),
                        getString(R.string.pass_mismatch_version_error_text, appName, version),
                        getString(android.R.string.ok), okListener);
                showDialog(currentDialog);
                return;
            case 4:  // STATUS_ANDROID_APP_NOT_INSTALLED
                currentDialog = createDialog(
                        getString(R.string.pass_not_installed_error_title, appName, version),
                        getString(R.string.pass_not_installed_error_text, appName, version),
                        getString(android.R.string.ok), okListener);
                showDialog(currentDialog);
                return;
            // Status 2 and any unlisted status end in the retry dialog; statuses 0, 3 and 4 return
            // above.
            default:
                break;
        }

        message = createMessageView();
        message.setText(Html.fromHtml(getString(R.string.pass_failure_message)),
                BufferType.SPANNABLE);
        currentDialog = createDialogWithView(getString(R.string.pass_failure_title),
                message, getString(android.R.string.cancel), failureListener,
                getString(R.string.pass_failure_retry), failureListener);
        showDialog(currentDialog);
    }

    /**
     * Allowed from CHOOSE_DEVICE or, for a retry, from ATTEMPTED_CAST. Device items fade out over
     * 200 ms. After a 200 ms delay the screenshot then shrinks to 80% over animationDurationMs,
     * and CastAttemptRunnable runs when that ends.
     */
    void startCasting(boolean forceRetry) {
        if (castState != CastPhase.CHOOSE_DEVICE && castState != CastPhase.ATTEMPTED_CAST) {
            String.format(Locale.US, "invalid transition %s->%s", castState.name(),
                    CastPhase.ATTEMPTING_CAST.name());
            return;
        } else {
            castState = CastPhase.ATTEMPTING_CAST;
        }

        if (isLandscape() && !isFullWidthDisplay()) {
            final int count = deviceScrollContent.getChildCount();
            for (int i = 0; i < count; i++) {
                deviceScrollContent.getChildAt(i).animate()
                    .alpha(0)
                    .setDuration(200);
            }
        } else {
            for (int i = 0; i < deviceList.getCount(); i++) {
                final View current = deviceList.getChildAt(i);
                if (current != null) {
                    current.animate()
                        .alpha(0)
                        .setDuration(200);
                }
            }
        }

        screenshotView.animate()
            .setStartDelay(200)
            .scaleX(0.8f)
            .scaleY(0.8f)
            .setDuration(animationDurationMs)
            .withEndAction(new CastAttemptRunnable(this, forceRetry));

        // The request goes out at once while the animation runs, and only when forceRetry is
        // false.
        if (!forceRetry) {
            sendCastRequest();
        }
    }

    /**
     * Allowed only from ATTEMPTED_CAST and moves to FINISHING. The progress views fade in 100 ms,
     * the swipe sound plays, and the screenshot slides up by its own height over 800 ms with a
     * sharply accelerating curve before runnable runs.
     */
    void playFinishAnimation(Runnable runnable) {
        if (castState != CastPhase.ATTEMPTED_CAST) {
            String.format(Locale.US, "invalid transition %s->%s", castState.name(),
                    CastPhase.FINISHING.name());
            return;
        } else {
            castState = CastPhase.FINISHING;
        }

        progressText.animate()
            .alpha(0)
            .setDuration(100);
        progressBar.animate()
            .alpha(0)
            .setDuration(100);
        progressDeviceText.animate()
            .alpha(0)
            .setDuration(100);
        swipeSoundPlayer.start();
        screenshotView.animate()
            .translationYBy(-screenshotView.getHeight())
            .setDuration(800)
            .setInterpolator(new AccelerateInterpolator(5.0f))
            .withEndAction(runnable);
    }

    private void finishAfterAnimation() {
        playFinishAnimation(new ActivityRefreshRunnable(this));
    }

    final void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * During a cast, the progress views are hidden and the screenshot scales back to full size
     * over 200 ms before FinishActivityRunnable runs. In any other phase the activity finishes at
     * once, after clearing any shown failures.
     */
    final void dismissOrFinish() {
        FinishActivityRunnable runnable = new FinishActivityRunnable(this);
        if (castState == CastPhase.ATTEMPTING_CAST || castState == CastPhase.ATTEMPTED_CAST) {
            progressText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            progressDeviceText.setVisibility(View.INVISIBLE);
            screenshotView.animate().scaleX(1).scaleY(1)
                .setDuration(200)
                .withEndAction(runnable);
        } else {
            if (castState == CastPhase.PRE_CHECK_FAILED) {
                preCheckFailures.clear();
            }
            finish();
        }
    }

    private TextView createMessageView() {
        TextView view = new TextView(this);
        // 10 dp is converted to pixels for the current density; at density 2.0 that is 20 px on
        // the left, top and right, with no bottom padding.
        int pixelPad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                displayMetrics);
        view.setPadding(pixelPad, pixelPad, pixelPad, 0);
        return view;
    }

    final void showTutorialOne() {
        TextView message = createMessageView();
        message.setText(Html.fromHtml(getString(R.string.pass_tutorial_1_device_message)),
                BufferType.SPANNABLE);
        // This tutorial has no negative button; null skips it in createDialogWithView.
        currentDialog = createDialogWithView(getString(R.string.pass_tutorial_1_device_title),
                message, null, null,
                getString(android.R.string.ok), tutorialOneListener);
        showDialog(currentDialog);
    }

    private void showDialog(Dialog dialog) {
        // Touches outside the dialog don't dismiss it; a back-press cancel goes to
        // CancelDialogListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new CancelDialogListener(this));
        dialog.show();
    }

    private AlertDialog createDialog(String title, String message, String positive,
            DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null label leaves the dialog without a positive button.
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener);
        }
        return builder.create();
    }

    private AlertDialog createDialogWithView(String title, View message, String negative,
            DialogInterface.OnClickListener negativeListener, String positive,
            DialogInterface.OnClickListener positiveListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(message);
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener);
        }
        return builder.create();
    }

    private void dismissCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            // Cleared so a later call, such as the one in onPause, does nothing.
            currentDialog = null;
        }
    }

    private void notifyCastStarted() {
        AppcastPrefs prefs = new AppcastPrefs(this);
        prefs.markShown();
    }

    /**
     * Gets the window manager through reflection and asks it for a screenshot. Only the four
     * reflective exceptions are caught; each is logged and gives null, which onResume treats as no
     * screenshot.
     */
    private Bitmap takeScreenshot() {
        try {
            // Take the screenshot through the hidden window manager service
            Class<?> kManagerClass = Class.forName("android.os.ServiceManager");
            Method kGetServiceMethod = kManagerClass.getMethod("getService", String.class);
            IBinder kWindowService = (IBinder) kGetServiceMethod.invoke(null, "window");
            Class<?> kManagerStubClass = Class.forName("android.view.IWindowManager$Stub");
            Method kAsInterfaceMethod = kManagerStubClass.getMethod("asInterface", IBinder.class);
            Object kW = kAsInterfaceMethod.invoke(null, kWindowService);

            Method screenshot = kW.getClass().getMethod("screenshotApplications",
                    IBinder.class, int.class, int.class, int.class, boolean.class);
            return (Bitmap)screenshot.invoke(kW, null, 0, -1, -1 , true);
        } catch (NoSuchMethodException e) {
            Log.e("Example.InAppcastingActivity", "Error taking screenshot", e);
        } catch (ClassNotFoundException e) {
            Log.e("Example.InAppcastingActivity", "Error taking screenshot", e);
        } catch (IllegalAccessException e) {
            Log.e("Example.InAppcastingActivity", "Error taking screenshot", e);
        } catch (InvocationTargetException e) {
            Log.e("Example.InAppcastingActivity", "Error taking screenshot", e);
        }
        return null;
    }

    /**
     * A square display counts as portrait: 1080x1080 gives false.
     */
    final boolean isLandscape() {
        return displayMetrics.widthPixels > displayMetrics.heightPixels;
    }

    /**
     * Compares the physical display width with the width in displayMetrics, which was read once in
     * onCreate; 1280 real px against 1184 gives false, which selects the horizontal scroller in
     * landscape.
     */
    final boolean isFullWidthDisplay() {
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(display);
        return display.widthPixels == displayMetrics.widthPixels;
    }

}
