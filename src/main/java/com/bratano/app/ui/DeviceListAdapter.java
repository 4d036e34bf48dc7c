/*
 * Adapter for the device list in InAppcastingActivity, built on that activity's devices list. Each
 * row shows a formatted model name followed by a type-dependent device icon. Rows are recycled
 * through convertView, so every field is set again on each call.
 */
package com.bratano.app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratano.app.R;
import com.bratano.app.deathstar.DeviceIconFactory;
import com.bratano.app.shared.Device;

class DeviceListAdapter extends BaseAdapter {
  final InAppcastingActivity activity;

  Activity context;

  /**
   * The row position doubles as the id, so ids are stable only while the list does not change.
   */
  public long getItemId(int position) {
    return (long)position;
  }

  public DeviceListAdapter(InAppcastingActivity activity, Activity context1) {
    super();
    this.activity = activity;
    context = context1;
  }

  public int getCount() {
    return activity.devices.size();
  }

  public Object getItem(int position) {
    return activity.devices.get(position);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = activity.getLayoutInflater().inflate(
        R.layout.appcast_device_item,parent,false);
    }

    // Set up the model name text that's to the left of the icon
    TextView tv = (TextView) convertView.findViewById(R.id.device_name);
    ImageView iv = (ImageView) convertView.findViewById(R.id.device_icon);
    tv.setText(activity.formatDeviceName(((Device)
            activity.devices.get(position)).getModelName()));

    // Pad the model name depending on the width required.
    tv.measure(0, 0);
    // Right padding brings every name up to the widest one, so the icons line up. For example, a
    // max width of 200 px and a name 150 px wide gives 50 px of padding.
    tv.setPadding(0, 0, activity.maxDeviceNameWidth - tv.getMeasuredWidth(), 0);

    // Set the image dependent on the type of device
    int width = (int) activity.getResources().getDimension(
      R.dimen.appcast_icon_width);
    int height = (int) activity.getResources().getDimension(
      R.dimen.appcast_icon_height);
    iv.setImageDrawable(DeviceIconFactory.createDeviceIcon(activity.getResources(),
      (Device)activity.devices.get(position), width, height));
    // Alpha is set again on every bind, so recycled rows are not affected by earlier changes.
    iv.setAlpha(0.75f);
    return convertView;
  }
}
