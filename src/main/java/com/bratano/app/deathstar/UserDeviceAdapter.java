/*
 * Lists the devices in the fragment's devices array. Each row shows a colored device avatar, a "My
 * <model>" title in the device color and, for the current device only, a status label. Rows are
 * disabled, and the count is zero while the array is null.
 */
package com.bratano.app.deathstar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratano.app.R;
import com.bratano.app.shared.Device;

class UserDeviceAdapter extends BaseAdapter {
  final UserDeviceFragment fragment;

  UserDeviceAdapter(UserDeviceFragment fragment) {
    this.fragment = fragment;
  }

  public int getCount() {
    return this.fragment.devices == null ? 0 : this.fragment.devices.length;
  }

  public Object getItem(int i) {
    return getDevice(i);
  }

  public long getItemId(int i) {
    return 0;
  }

  public Device getDevice(int i) {
    return this.fragment.devices == null ? null : this.fragment.devices[i];
  }

  public boolean areAllItemsEnabled() {
    return false;
  }

  public boolean isEnabled(int i) {
    return false;
  }

  public int getViewTypeCount() {
    // One device gives a single view type, 0. Any other count, including zero, declares two types
    // and uses type 1 for every row.
    return getCount() != 1 ? 2 : 1;
  }

  public int getItemViewType(int i) {
    return getCount() == 1 ? 0 : 1;
  }

  public View getView(int i, View view, ViewGroup viewGroup) {
    View rowView;
    if (view == null) {
      rowView =
          LayoutInflater.from(this.fragment.getActivity())
              .inflate(R.layout.userdevice_item, viewGroup, false);
    } else {
      rowView = view;
    }
    // The array is read directly here; a ListView asks only for positions below getCount.
    Device device = this.fragment.devices[i];
    ImageView avatarView = (ImageView) rowView.findViewById(R.id.device_avatar_image);
    avatarView.setImageDrawable(
        DeviceIconFactory.createDeviceIcon(
            this.fragment.getResources(),
            device,
            avatarView.getLayoutParams().width,
            avatarView.getLayoutParams().height));
    TextView statusView = (TextView) rowView.findViewById(R.id.device_status_text);
    if (!device.isCurrentDevice()) {
      // Other devices get color 0, fully transparent, for both text and background, which hides
      // any status text left on a reused row.
      statusView.setTextColor(0);
      statusView.setBackgroundColor(0);
    } else {
      statusView.setText(this.fragment.getStatusText(device));
      // -1 is opaque white, drawn on the device color background.
      statusView.setTextColor(-1);
      statusView.setBackgroundColor(device.getColor());
    }
    TextView titleView = (TextView) rowView.findViewById(R.id.device_name_title);
    titleView.setText(String.format("My %s", new Object[] {device.getModelName()}));
    titleView.setTextColor(device.getColor());
    return rowView;
  }
}
