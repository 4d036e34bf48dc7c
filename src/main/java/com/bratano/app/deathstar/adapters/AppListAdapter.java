/*
 * Presents an AppListModel in a RecyclerView and opens the per-app dialogs. Each position is
 * looked up in the model, and the item's class picks a view type. That type picks a holder, and
 * the holder's class picks how the item is bound, so these three switches must stay in step. The
 * model reports changes through a forwarder registered in the constructor and removed by
 * unregister(). The dialog methods are package-private entry points, and setSyncEnabled sends the
 * user's choice out as two broadcasts and a metric.
 */
package com.bratano.app.deathstar.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bratano.app.R;
import com.bratano.app.agreements.EnumUtils;
import com.bratano.app.agreements.IntentFactory;
import com.bratano.app.data.OnOffState;
import com.bratano.app.data.SyncGroupRow;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.SignInHandler;

import javax.inject.Inject;

/**
 * App list adapter. This adapter supports a few different types of items, including headers, active apps, and "powered down" apps
 * all through the generic observer-based model system.
 */
public class AppListAdapter extends RecyclerView.Adapter {

  /**
   * Filled from the object graph at the start of the constructor; setSyncEnabled uses it to record
   * each sync choice.
   */
  @Inject
  MetricsTracker mMetricsTracker;

  @Inject
  SignInHandler mSignInHandler;

  @Inject
  NetworkMonitor mNetworkMonitor;

  /**
   * Source of strings, inflaters, dialogs and broadcasts, and passed to every holder's bind.
   */
  final Activity activity;

  /** Listener to the model, to translate model events into RecyclerView events */
  private final AdapterUpdateForwarder listener;

  /** The data model backing this adapter */
  private final AppListModel model;


  /**
   * Injection runs first so the injected fields are set before anything else happens. The model
   * then keeps the forwarder, and through it this adapter, in its listener list until unregister()
   * is called.
   */
  public AppListAdapter(Activity activity, AppListModel model) {
    ((DeathstarApplication) activity.getApplication()).getObjectGraph().inject(this);

    this.activity = activity;
    this.listener = new AdapterUpdateForwarder(this);
    this.model = model;
    this.model.addListener(listener);
  }

  /**
   * After this the adapter no longer hears model events, but getItemCount and binding still read
   * the model directly.
   */
  public void unregister() {
    this.model.removeListener(listener);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  /**
   * RecyclerView hands back only holders made by createHolder, which are all AppListViewHolders,
   * so the cast holds.
   */
  @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
    recycleHolder((AppListViewHolder) holder);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder appHolder, int position) {
    bindHolder((AppListViewHolder) appHolder, position);
  }

  /**
   * View types come from getItemViewType(int), and an unknown type returns null. Each new holder gets unbind()
   * so it starts in the same state as a recycled one.
   */
  public AppListViewHolder createHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    AppListViewHolder result = null;

    switch (viewType) {
      case TYPE_HEADER:
        result = new HeadingViewHolder(inflater.inflate(R.layout.app_list_heading, parent, false));
        break;
      case TYPE_APP:
        result = new AppViewHolder(this, inflater.inflate(R.layout.layout_application, parent, false));
        break;
      case TYPE_APP_SECTION:
        result = new DeactivatedAppsHeaderViewHolder(inflater.inflate(R.layout.show_deactivated_apps, parent, false));
        break;
    }

    if (result != null) result.unbind();
    return result;
  }

  /**
   * The holder's class decides how the item is cast. This only matches because getItemViewType(int) chose the
   * view type from the same item's class; any mismatch throws ClassCastException.
   */
  public void bindHolder(AppListViewHolder holder, int position) {
    Object item = model.getItem(position);

    if (holder instanceof HeadingViewHolder) {
      HeadingViewHolder headingViewHolder = (HeadingViewHolder) holder;
      SectionHeader header = (SectionHeader) item;

      headingViewHolder.bind(this.activity, header);
    } else if (holder instanceof AppViewHolder) {
      AppViewHolder appViewHolder = (AppViewHolder) holder;
      SyncGroupRow row = (SyncGroupRow) item;

      appViewHolder.bind(this.activity, row);
    } else if (holder instanceof DeactivatedAppsHeaderViewHolder) {
      DeactivatedAppsHeaderViewHolder deactivatedAppsHeaderViewHolder = (DeactivatedAppsHeaderViewHolder) holder;
      AppSection appSection = (AppSection) item;

      deactivatedAppsHeaderViewHolder.bind(this.activity, appSection);
    }
  }

  /**
   * Runs the base recycling step first, then unbind() puts the holder back in the same state
   * createHolder gives new holders.
   */
  public void recycleHolder(AppListViewHolder holder) {
    super.onViewRecycled(holder);
    holder.unbind();
  }

  /**
   * Example: with the top header visible and two ready rows, position 0 gives TYPE_HEADER and
   * position 1, offset 0 inside the top section, is a SyncGroupRow and gives TYPE_APP.
   */
  @Override public int getItemViewType(int position) {
    Object item = model.getItem(position);
    if (item instanceof SectionHeader) {
      return TYPE_HEADER;
    } else if (item instanceof SyncGroupRow) {
      return TYPE_APP;
    } else if (item instanceof AppSection) {
      return TYPE_APP_SECTION;
    } else {
      throw new RuntimeException("Unknown type " + item.getClass());
    }
  }

  /**
   * Only visible items are counted, so a hidden header takes up no position.
   */
  @Override public int getItemCount() {
    return model.getItemCount();
  }

  /**
   * createHolder and getItemViewType(int) must agree on these three values.
   */
  private static final int TYPE_HEADER = 0;
  private static final int TYPE_APP = 1;
  private static final int TYPE_APP_SECTION = 2;

  /**
   * The title view is inflated with no parent because it is handed to the dialog rather than
   * attached to a layout, hence the lint suppression. Confirming runs LaunchAppClickListener for
   * the row, and the dismiss button has no listener, so it only closes the dialog.
   */
  @SuppressLint("InflateParams")
  void showDownloadDialog(final SyncGroupRow row) {
    // A row without an installer package falls back to the default installer. If no label is found
    // for that installer, the alternate message is formatted with the app label alone.
    String groupName = row.installerPackageName;
    if (groupName == null) groupName = IntentFactory.getDefaultInstaller();
    String packageInstaller = IntentFactory.getInstallerLabel(activity, groupName);
    String template;
    if (packageInstaller != null) {
      template = activity.getString(R.string.dialog_download_application);
      template = String.format(template, row.label, packageInstaller);
    } else {
      template = activity.getString(R.string.dialog_download_application_unknown_package_installer);
      template = String.format(template, row.label);
    }
    // The template is formatted before Html.fromHtml, so the app label and installer name are
    // parsed as HTML together with it.
    Spanned message = Html.fromHtml(template);

    // Inflate custom view for title
    View titleView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_sync_toggle, null, false);
    ImageView icon = (ImageView) titleView.findViewById(R.id.sync_dialog_application_icon);
    // Picasso loads the row's icon file asynchronously into the title icon and shows a transparent
    // placeholder until it arrives.
    com.squareup.picasso.Picasso.with(activity)
        .load(row.iconFile)
        .placeholder(android.R.color.transparent)
        .into(icon);
    TextView label = (TextView) titleView.findViewById(R.id.sync_dialog_app_label);
    label.setText(row.label);

    // Build and show the dialog
    new AlertDialog.Builder(activity)
        .setCancelable(true)
        .setCustomTitle(titleView)
        .setMessage(message)
        .setPositiveButton(activity.getString(R.string.dialog_download_button), new LaunchAppClickListener(this, row))
        .setNegativeButton(activity.getString(R.string.dialog_download_dismiss), null)
        .show();
  }

  /**
   * Uses the same title layout as the download dialog. Confirming hands the row to
   * AppDetailsClickListener, and the dismiss button reuses the download dialog's dismiss string.
   */
  @SuppressLint("InflateParams")
  void showEnableDialog(final SyncGroupRow row) {
    String template = activity.getString(R.string.dialog_enable_application);
    template = String.format(template, row.label);
    Spanned message = Html.fromHtml(template);

    // Inflate custom view for title
    View titleView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_sync_toggle, null, false);
    ImageView icon = (ImageView) titleView.findViewById(R.id.sync_dialog_application_icon);
    com.squareup.picasso.Picasso.with(activity)
        .load(row.iconFile)
        .placeholder(android.R.color.transparent)
        .into(icon);
    TextView label = (TextView) titleView.findViewById(R.id.sync_dialog_app_label);
    label.setText(row.label);

    // Build and show the dialog
    AppDetailsClickListener listener = new AppDetailsClickListener(this, row);
    // Cancelable, so the back key closes the dialog without running the listener.
    new AlertDialog.Builder(activity)
        .setCancelable(true)
        .setCustomTitle(titleView)
        .setMessage(message)
        .setPositiveButton(activity.getString(R.string.dialog_enable_button), listener)
        .setNegativeButton(activity.getString(R.string.dialog_download_dismiss), null)
        .show();
  }

  /**
   * Shows a switch instead of a message. The switch's change listener and the confirm button's
   * listener are given the same ToggleState instance. There is no negative button, so cancelling
   * is the only way out without confirming.
   */
  @SuppressLint("InflateParams")
  void showSyncDialog(final SyncGroupRow row) {
    // Inflate custom view for title
    View titleView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_sync_toggle, null, false);
    ImageView icon = (ImageView) titleView.findViewById(R.id.sync_dialog_application_icon);
    com.squareup.picasso.Picasso.with(activity)
        .load(row.iconFile)
        .placeholder(android.R.color.transparent)
        .into(icon);
    TextView label = (TextView) titleView.findViewById(R.id.sync_dialog_app_label);
    label.setText(row.label);

    // Toggle state: on when the sync setting is ON or UNKNOWN and no restore has been requested.
    ToggleState toggleState =
        new ToggleState(EnumUtils.containsEnum(row.onOffState, new Enum[] {OnOffState.ON, OnOffState.UNKNOWN})
            && !row.cloudifyState.isReady());

    View content = activity.getLayoutInflater().inflate(R.layout.app_sync_onoff, null, false);
    Switch toggle = (Switch) content.findViewById(R.id.app_sync_switch);
    // The checked state is set before the change listener is attached, so this initial setChecked
    // never reaches AppCheckChangeListener.
    toggle.setChecked(toggleState.isCloudChecked());
    toggle.setOnCheckedChangeListener(new AppCheckChangeListener(this, toggleState));

    new AlertDialog.Builder(activity).setCancelable(true)
        .setCustomTitle(titleView)
        .setView(content)
        .setPositiveButton(activity.getString(R.string.dialog_sync_positive_button_text),
            new ConfirmToggleClickListener(this, toggleState, row))
        .show();
  }

  /**
   * The acknowledgement broadcast is sent before the new sync state. The metric stores the choice
   * under the package name as a count of 1 for enabled and 0 for disabled.
   */
  void setSyncEnabled(String packageName, boolean enabled) {
    ServiceBroadcasts.sendMarkReadyToCloudifyAsAcknowledged(activity, packageName);
    Context context = activity.getApplicationContext();
    ServiceBroadcasts.sendSetApplicationSyncState(context, packageName, enabled);

    mMetricsTracker.trackEventWithCount("AppSyncChoice", packageName, enabled ? 1 : 0);
  }
}
