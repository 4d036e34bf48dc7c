/*
 * List adapter that renders the conflicting changelists in ConflictActivity.entries, one row each.
 * A row marks position zero as most recent and draws an icon for the device whose hashed
 * identifier matches the entry's hash. It overlays the target app's icon as a badge and shows a
 * device label and a relative last-used time. The adapter keeps no data of its own and reads the
 * activity's list on every call, so replacing that list changes what the next refresh shows.
 */
package com.bratano.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratano.app.R;
import com.bratano.app.agreements.PackageUtils;
import com.bratano.app.data.Changelist;
import com.bratano.app.data.SyncGroupStore;
import com.bratano.app.deathstar.DeviceIconFactory;
import com.bratano.app.shared.Device;

public class ConflictListAdapter extends BaseAdapter {
    final ConflictActivity activity;
    private final LayoutInflater inflater;

    public ConflictListAdapter(ConflictActivity conflictActivity, Context context) {
        this.activity = conflictActivity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override public int getCount() {
        return activity.entries.size();
    }

    @Override public Object getItem(int position) {
        return activity.entries.get(position);
    }

    @Override public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.conflict_list_entry, parent, false);
        }

        // Rows are recycled, so every field of the row is set again below on each call to avoid
        // stale data from an earlier entry.
        Changelist entry = (Changelist) activity.entries.get(position);

        // This relies on the entries being sorted newest first, since row 0 is the one labelled
        // most recent.
        int mostRecentVisibility = isMostRecent(position) ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.conflict_entry_most_recent).setVisibility(mostRecentVisibility);

        // assemble the dynamic icon
        ImageView deviceIconView = (ImageView)view.findViewById(R.id.conflict_entry_image);
        Device device = null;
        // This is a linear search; device stays null when no device in activity.devices has this
        // hash, and that null goes to the icon factory.
        for (Device d : activity.devices) {
            if (d.getHashedIdentifier().equals(entry.hash)) {
                device = d;
                break;
            }
        }
        Drawable badgeIcon = DeviceIconFactory.createDeviceIcon(activity.getResources(), device, deviceIconView.getLayoutParams().width, deviceIconView.getLayoutParams().height);
        // The drawable is rasterized into an ARGB bitmap of its intrinsic size so overlayBadge can
        // work on pixels. Its bounds are set to the whole canvas so it fills the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(badgeIcon.getIntrinsicWidth(), badgeIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        badgeIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        badgeIcon.draw(canvas);
        // The badge is the icon of the package named by activity.componentName, and the final
        // argument is passed to overlayBadge as-is.
        deviceIconView.setImageBitmap(SyncGroupStore.overlayBadge(bitmap, PackageUtils.getIcon(activity, activity.componentName.getPackageName()), 2));

        TextView deviceLabelView = (TextView)view.findViewById(R.id.conflict_entry_device_label);
        // The label is formatted from entry.sha rather than from the matched device.
        deviceLabelView.setText(activity.getString(R.string.conflict_dialog_entry_device_name, entry.sha));

        TextView deviceTimeView = (TextView)view.findViewById(R.id.conflict_entry_device_used_time);
        // The activity converts the timestamp into relative text, which is then placed in a
        // localized template.
        CharSequence relativeTime = activity.formatRelativeTime(entry.timestamp);

        deviceTimeView.setText(activity.getString(R.string.conflict_dialog_entry_device_used_time, relativeTime));

        return view;
    }

    private boolean isMostRecent(int position) {
        return position == 0;
    }
}
