/*
 * Binds one app row to its views: icon and label, a status badge with a message, and a dismiss
 * button. bind sets the icon, then the badge, then the click listeners, reading the adapter's
 * activity, sign-in handler and network monitor along the way. Holders are reused across rows, so
 * each bind resets every view it may touch, and unbind cancels pending Picasso loads and clears
 * both images.
 */
package com.bratano.app.deathstar.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratano.app.R;
import com.bratano.app.data.CloudState;
import com.bratano.app.data.SyncGroupRow;
import com.bratano.app.data.SyncGroupStatus;

class AppViewHolder extends AppListViewHolder {
  /**
   * Supplies the activity, sign-in handler, network monitor and sync actions used by bind and the
   * click listeners.
   */
  final AppListAdapter adapter;

  final View divider;
  final ImageView icon;
  final TextView label;
  final TextView message;
  final ImageView badge;
  final ImageView dismissButton;

  final View itemView;

  public AppViewHolder(AppListAdapter adapter, View v) {
    super(v);

    this.adapter = adapter;
    this.itemView = v;
    icon = (ImageView) itemView.findViewById(R.id.application_list_icon);
    label = (TextView) itemView.findViewById(R.id.application_list_label);
    message = (TextView) itemView.findViewById(R.id.application_list_message);
    badge = (ImageView) itemView.findViewById(R.id.application_list_icon_badge);
    dismissButton = (ImageView) itemView.findViewById(R.id.application_list_dismiss);
    divider = itemView.findViewById(R.id.bottom_divider);
  }

  /**
   * Make sure the image loader does not keep a reference to the ImageView we use.
   */
  @Override
  public void unbind() {
    super.unbind();
    // Do not re-use image view.
    com.squareup.picasso.Picasso.with(adapter.activity).cancelRequest(icon);
    com.squareup.picasso.Picasso.with(adapter.activity).cancelRequest(badge);
    // Clearing the drawables after cancelling leaves no old image in the views for the next row.
    icon.setImageDrawable(null);
    badge.setImageDrawable(null);
  }

  /**
   * Bind the viewholder to a specific context and specific row that this application row should
   * represent.
   */
  public void bind(Context context, SyncGroupRow row) {
    bindIcon(context, row);
    bindBadge(context, row);

    // Ensure clicking on the icon launches the application.
    itemView.setOnClickListener(new AppItemClickListener(this, row, context));

    // Add the remove button if the entry can be cloudified.
    if (row.getCloudState() == CloudState.UNCLOUDIFIED &&
        row.cloudifyState.isReady()) {
      // Shown only for uncloudified rows whose cloudify state is ready; unlike the set-up message
      // in bindBadge, this also holds for RESTORE_AVAILABLE rows.
      dismissButton.setVisibility(View.VISIBLE);
      dismissButton.setOnClickListener(new DismissClickListener(this, row));
    } else {
      // GONE on every other row, so a reused holder never keeps a previous row's button.
      dismissButton.setVisibility(View.GONE);
    }
  }

  /**
   * Binds the image/label.
   */
  private void bindIcon(Context context, SyncGroupRow row) {
    if (row.iconFile != null) {
      icon.setVisibility(View.VISIBLE);
      // The transparent placeholder replaces whatever image the reused view held while the file
      // loads.
      com.squareup.picasso.Picasso.with(context)
          .load(row.iconFile)
          .placeholder(android.R.color.transparent)
          .into(icon);
    } else {
      // Set it to invisible to avoid shifting the rest items.
      icon.setVisibility(View.INVISIBLE);
    }

    label.setText(row.label);
  }

  /**
   * Binds the status badge and message.
   */
  private void bindBadge(Context context, SyncGroupRow row) {
    // Badge, message text and message background are reset first so a reused holder keeps nothing
    // from its last row; resource 0 clears the image or background.
    badge.setImageResource(0);

    message.setText(null);
    message.setBackgroundResource(0);

    // Computed before the uncloudified check because that check exempts RESTORE_AVAILABLE rows.
    SyncGroupStatus badgeType = row.getSyncGroupStatus(
        adapter.activity);

    if (row.getCloudState() == CloudState.UNCLOUDIFIED &&
        badgeType != SyncGroupStatus.RESTORE_AVAILABLE) {
      // Uncloudified apps show no badge.
      badge.setVisibility(View.GONE);

      // A ready uncloudified row gets white set-up text on blue; otherwise the message stays
      // empty. For example, an UNCLOUDIFIED row with FINISHED status shows no badge and either the
      // set-up text or nothing.
      if (row.cloudifyState.isReady()) {
        message.setTextColor(adapter.activity.getResources()
            .getColor(android.R.color.white));
        message.setBackgroundColor(adapter.activity.getResources()
            .getColor(R.color.nextbit_blue));
        message.setText(adapter.activity.getString(R.string.app_list_set_up));
      }
      return;
    }

    // All other applications show a badge.
    badge.setVisibility(View.VISIBLE);

    // Set text back to default gray
    message.setTextColor(adapter.activity.getResources().getColor(
        android.R.color.secondary_text_dark));

    // Special case missing account - use waiting for login.
    if (adapter.mSignInHandler.getSelectedAccount() == null) {
      // Without a selected account every status shows the waiting badge with an empty message,
      // whatever badgeType is.
      badge.setImageResource(R.drawable.cloud_badge_waiting);
      return;
    }

    switch (badgeType) {
      case FAILED:
        badge.setImageResource(R.drawable.cloud_badge_failed);
        break;
      case SYNC_CONFLICT:
        badge.setImageResource(R.drawable.cloud_badge_conflict);
        message.setText(R.string.app_list_resolve_sync);
        message.setBackgroundResource(R.drawable.text_border);
        break;
      case UPGRADE:
        badge.setImageResource(R.drawable.cloud_badge_paused);
        message.setText(R.string.app_list_update);
        message.setBackgroundResource(R.drawable.text_border);
        break;
      case RESTORE_AVAILABLE:
        badge.setImageResource(R.drawable.cloud_badge_download);
        message.setText(R.string.app_list_restore_available);
        message.setBackgroundResource(R.drawable.text_border);
        break;
      case SYNCING: {
        // The pinwheel drawable is started here if not already running, so the badge animates as
        // soon as it is set.
        AnimationDrawable frameAnimation = (AnimationDrawable) context.getResources().getDrawable(
            R.drawable.sync_pinwheel);
        if (!frameAnimation.isRunning()) {
          frameAnimation.start();
        }
        badge.setImageDrawable(frameAnimation);
        message.setText(R.string.app_list_cloudifying);
        break;
      }
      case FINISHED:
        badge.setImageResource(R.drawable.cloud_badge_synced);
        break;
      case DISABLED:
        badge.setImageResource(R.drawable.cloud_badge_download);
        message.setText(R.string.app_list_enable);
        message.setBackgroundResource(R.drawable.text_border);
        break;
      case SYNC_NETWORK_PENDING:
        // With no connection a pending row shows the waiting badge; once connected it already
        // shows the synced badge.
        if (!adapter.mNetworkMonitor.isConnected()) {
          badge.setImageResource(R.drawable.cloud_badge_waiting);
        } else {
          badge.setImageResource(R.drawable.cloud_badge_synced);
        }
        break;
      default:
        // An unhandled status is logged and leaves the badge visible with its image cleared.
        Log.e("Example.AppListAdapter", "Got unknown badge type " + badgeType);
        break;
    }
  }
}
