/*
 * Shows a dialog that lists conflicting versions of one app's synced data, lets the user pick one,
 * and relaunches the app once the conflict is settled or a pending sync completes. The target
 * component comes from the launching intent. onResume either starts a ConflictLoadTask or, when a
 * download or sync is already pending, records the sync id and waits. Picking an entry broadcasts
 * the chosen commit token together with all pending tokens and shows a progress dialog. A matching
 * sync-complete broadcast or a bus event for the package then starts the app. The receiver and bus
 * registrations live only between onResume and onPause.
 */
package com.bratano.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratano.app.R;
import com.bratano.app.agreements.PackageUtils;
import com.bratano.app.apis.NextbitManager;
import com.bratano.app.data.Changelist;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.data.SyncGroupStore;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.shared.Device;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.SyncTag;
import com.bratano.app.sync.VersionedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class ConflictActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface
  .OnClickListener {

  private static final String TAG = "Skyhold.ConflictActivity";

  @Inject NextbitManager mNextbitManager;
  @Inject DatabaseHelper mDatabaseHelper;
  @Inject MetricsTracker mMetricsTracker;
  @Inject DeviceManager mDeviceManager;
  @Inject ProgressStore mProgressStore;

  /**
   * Every dialog and inflater in this activity uses this wrapper, so they take the NextbitDialog
   * style instead of the activity theme.
   */
  private ContextThemeWrapper themedContext;

  private BroadcastReceiver syncReceiver;
  private IntentFilter syncFilter;
  private Context activityContext;
  private Intent launchIntent;
  private ConflictLoadTask loadTask;
  private String appLabel;

  /**
   * Positions in this list must match the rows of the conflict list, because onClick indexes it
   * with the checked row position.
   */
  List entries;
  /**
   * Every commit token in this list is sent along with the chosen one in startSyncForSelection.
   */
  List pendingEntries;
  private ListView contentList;

  /**
   * Fetched again on every onResume.
   */
  Device[] devices;

  /**
   * Package-private because the listeners read it. It is set to null in dismissDialogs, and those
   * listeners check for null.
   */
  AlertDialog conflictDialog;
  private AlertDialog secondaryDialog;
  private ProgressDialog progressDialog;
  /**
   * Read from the launching intent in onResume. Most methods here call getPackageName on it, so it
   * must be set before they run.
   */
  ComponentName componentName;
  /**
   * Set by hasPendingSync on every resume, null when no sync is pending. SyncCompleteReceiver
   * launches the app only when a broadcast carries this id.
   */
  String syncId;

  /**
   * Builds the intent that relaunches the target app: a copy of this activity's intent, redirected
   * to componentName.
   */
  private Intent createLaunchIntent() {
    Intent intent = new Intent(getIntent());
    intent.setComponent(componentName);
    // Clearing only this bit keeps the other flags. For example, flags of EXCLUDE_FROM_RECENTS
    // plus NO_ANIMATION become just NO_ANIMATION.
    intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    // Needed so the target app starts in its own task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Replaces the extra that carried the component name with an empty list, so the relaunched app
    // does not receive it.
    intent.putExtra("android.intent.extra" +
      ".changed_component_name_list", new ArrayList());
    return intent;
  }

  @Override
  public void onCreate(Bundle bundle) {
    ((DeathstarApplication)getApplication()).getObjectGraph().inject(this);
    // The window feature is requested before super.onCreate, since features must be set before the
    // window's content is created.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    themedContext = new ContextThemeWrapper(this, R.style.NextbitDialog);

    // The receiver and filter are created once here; onResume registers the receiver and onPause
    // unregisters it.
    syncReceiver = new SyncCompleteReceiver(this);
    syncFilter = new IntentFilter();
    syncFilter.addAction("action_external_sync_complete");
    super.onCreate(bundle);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registers this activity's bus methods (onBackupRestoreDone, conflictResolutionFailed);
    // onPause unregisters them.
    DeathstarApplication.getBus().register(this);

    Intent intent = getIntent();
    activityContext = this;
    // componentName must be read before createLaunchIntent runs, because that method copies it
    // into the launch intent.
    componentName = intent.getParcelableExtra("android.intent" +
      ".extra.changed_component_name_list");
    launchIntent = createLaunchIntent();

    LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, syncFilter);

    // Falls back to a generic label when the package has no label.
    appLabel = PackageUtils.getAppLabel(this, componentName.getPackageName());
    if (appLabel == null)
      appLabel = getString(R.string.conflict_dialog_default_app_label);

    Log.i(TAG, "Got Intent in Conflict Activity" + getIntent() + ":" + componentName);

    mMetricsTracker.trackScreen(TAG);

    // Only load the conflict when no download or sync is pending for the package.
    if (!hasPendingSync()) {
      // Load the conflict asynchronously
      loadTask = new ConflictLoadTask(this);
      loadTask.execute(new String[]{componentName.getPackageName()});
    }

    // Device list is refreshed whether or not a conflict load was started.
    devices = mDeviceManager.getDevices();
  }

  /**
   * Undoes everything onResume set up, so a later resume starts clean.
   */
  @Override
  public void onPause() {
    super.onPause();
    // Dialogs are dismissed first, so their listeners do not act on a paused activity.
    dismissDialogs();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);

    if (loadTask != null) {
      // cancel(false) does not interrupt work that is already running. The field is cleared so the
      // next onResume creates a new task, since an AsyncTask runs only once.
      loadTask.cancel(false);
      loadTask = null;
    }
    DeathstarApplication.getBus().unregister(this);
  }

  /**
   * Cancelling the conflict dialog (back key or cancel) is tracked and ends the activity without
   * launching the app.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    mMetricsTracker.trackConflictDialogCancelled(componentName.getPackageName());
    finish();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The only button is the Sync Now button.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      // Single choice mode, set in showConflictDialog, makes the checked position available.
      // INVALID_POSITION means nothing is selected, and then no sync starts.
      int position = contentList.getCheckedItemPosition();
      if (position != ListView.INVALID_POSITION) {
        // Row 0 is reported as the latest version being picked.
        if (position == 0) {
          mMetricsTracker.trackLatestConflictPicked(componentName.getPackageName());
        }
        // The selected row's commit token is sent as the chosen version.
        startSyncForSelection(((Changelist)entries.get(position)).commitToken);
      }
    }
  }

  @Override
  public void onBackPressed() {
    dismissDialogs();
    finish();
  }

  /**
   * Orders Changelist entries newest first.
   */
  static final Comparator recencyComparator = new EntryRecencyComparator();

  /**
   * Builds and shows the conflict dialog: a custom title with the badged app icon, a message, a
   * single-choice list of entries, and a Sync Now button.
   */
  @SuppressLint("InflateParams")
  public void showConflictDialog() {
    // create the builder
    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
    LayoutInflater inflater = LayoutInflater.from(themedContext);

    // create the custom title view
    View dialogTitle = inflater.inflate(R.layout.conflict_dialog_title, null);
    TextView titleDetail = (TextView)dialogTitle.findViewById(R.id.conflict_title_detail);
    titleDetail.setText(getResources().getString(R.string.conflict_dialog_subtitle, appLabel));

    Bitmap baseIcon = PackageUtils.getIcon(this, componentName.getPackageName());
    Bitmap badge = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_badge_conflict);
    // Combines the app icon with the conflict badge into one bitmap for the title.
    Bitmap compositeIcon = SyncGroupStore.overlayBadge(baseIcon, badge, 3);

    ImageView titleImage = (ImageView)dialogTitle.findViewById(R.id.conflict_title_image);
    titleImage.setImageBitmap(compositeIcon);
    builder.setCustomTitle(dialogTitle);

    // create the custom view
    View contentView = inflater.inflate(R.layout.conflict_dialog_content, null);

    // configure the view in the layout
    TextView contentMessage = (TextView)contentView.findViewById(R.id.conflict_content_message);
    contentMessage.setText(getResources().getString(R.string.conflict_dialog_message, appLabel));
    // Kept in a field because onClick reads the checked position from this list.
    this.contentList = (ListView)contentView.findViewById(R.id.conflict_content_list);

    builder.setView(contentView);
    // The adapter takes the activity itself, so it can read the activity's entries.
    ConflictListAdapter adapter = new ConflictListAdapter(this, themedContext);
    contentList.setAdapter(adapter);

    // This activity's onClick receives the button press, and its onCancel receives cancellation.
    builder.setPositiveButton(R.string.conflict_dialog_sync_now, this);
    builder.setOnCancelListener(this);
    conflictDialog = builder.create();
    // Single choice mode lets getCheckedItemPosition report the row the user tapped.
    contentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    contentList.setOnItemClickListener(new ConflictItemClickListener(this));

    // Dialog should not be cancelable by clicking on the background
    conflictDialog.setCanceledOnTouchOutside(false);
    String packageName = componentName.getPackageName();
    // The show listener disables Sync Now until ConflictItemClickListener enables it on the first
    // item click.
    conflictDialog.setOnShowListener(new SyncDialogShowListener(this, packageName));
    conflictDialog.show();

    // Adjust dialog width
    Window window = conflictDialog.getWindow();
    // The width is applied to the dialog's window after show().
    WindowManager.LayoutParams wlp = window.getAttributes();
    wlp.width = getResources().getDimensionPixelSize(R.dimen.conflict_dialog_width);
    window.setAttributes(wlp);
  }

  /**
   * Formats a past time relative to now, with a minimum resolution of one second.
   */
  protected CharSequence formatRelativeTime(long time) {
    return DateUtils.getRelativeTimeSpanString(time,  System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS,
      16384);
  }

  /**
   * Bus subscriber for backup or restore completion. Only an event whose name matches this
   * activity's package leads to a launch.
   */
  @com.squareup.otto.Subscribe
  public void onBackupRestoreDone(VersionedName name) {
    // launch intent
    if (name.getName().equals(componentName.getPackageName())) {
      // The event may arrive off the main thread, so dismissing dialogs and starting the app are
      // posted to the UI thread.
      runOnUiThread(new BackupRestoreDoneRunnable(this));
    }
  }

  /**
   * On a failure event for this package, the dialogs are closed and the target app is launched
   * anyway, on the UI thread.
   */
  @com.squareup.otto.Subscribe
  public void conflictResolutionFailed(SyncTag tag) {
    // launch intent
    if (tag.getTag().equals(componentName.getPackageName())) {
      String log = "Conflict resolution failed for package: " + componentName.getPackageName();
      runOnUiThread(new ResolutionFailedRunnable(this));
    }
  }

  /**
   * name is the chosen commit token. It is broadcast with the tokens of every pending entry, in
   * list order, so an empty pendingEntries sends a zero-length array.
   */
  void startSyncForSelection(final String name) {
    final String[] selectedVersions = new String[pendingEntries.size()];
    for (int i = 0; i < pendingEntries.size(); ++i) {
      selectedVersions[i] = ((Changelist)pendingEntries.get(i)).commitToken;
    }

    // The progress dialog is shown before the broadcast. It stays up until a completion event, a
    // failure event or onPause dismisses it.
    showSyncProgress();
    ServiceBroadcasts.sendConflictResolved(activityContext, componentName.getPackageName(), name, selectedVersions);
  }

  /**
   * Starts the target app, then finishes this activity, so the app appears in place of the
   * conflict screen.
   */
  final void launchTargetApp() {
    String logMsg = "Starting package name from Conflict Activity: " + componentName.getPackageName() +
      " with intent: " + launchIntent;
    startActivity(launchIntent);
    finish();
  }

  /**
   * Checks both conditions without stopping early, so both blocking metrics can be recorded and
   * syncId is always refreshed. Returns true if a restore download is active or a sync id is
   * recorded for the package.
   */
  private boolean hasPendingSync() {
    boolean pending = false;

    if (mProgressStore.isDownloadActive(componentName.getPackageName())) {
      mMetricsTracker.trackLaunchBlockedByRestore(componentName.getPackageName());
      pending = true;
    }

    // Stored even when null, which stops SyncCompleteReceiver from matching a sync id left over
    // from an earlier resume.
    this.syncId = mProgressStore.findSyncIdForItem(componentName.getPackageName());
    if (syncId != null) {
      mMetricsTracker.trackLaunchBlockedBySync(componentName.getPackageName());
      pending = true;

      String logMsg = "Sync is pending .... we are blocking launch, syncId:" + this.syncId;
    }

    return pending;
  }

  /**
   * Shows a waiting dialog during resolution. Cancelling it finishes the activity through
   * DialogCancelListener.
   */
  private void showSyncProgress() {
    progressDialog = new ProgressDialog(this, 0);
    progressDialog.setMessage(getString(R.string.conflict_dialog_syncing_wait,
      PackageUtils.getAppLabel(this, componentName.getPackageName())));
    progressDialog.setOnCancelListener(new DialogCancelListener(this));
    progressDialog.show();
  }

  /**
   * Safe to call repeatedly: each dialog is dismissed only if present and then set to null.
   */
  final void dismissDialogs() {
    if (conflictDialog != null) {
      conflictDialog.dismiss();
      conflictDialog = null;
    }

    if (secondaryDialog != null) {
      secondaryDialog.dismiss();
      secondaryDialog = null;
    }

    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }
}
