/*
 * Adapter that shows InAppcastingActivity's preCheckFailures, one AppcastNotification per row,
 * with a title and a message. Rows are recycled through convertView and inflated only when none is
 * supplied. getItemId returns the position as the id.
 */
package com.bratano.app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratano.app.R;

class NotificationListAdapter extends BaseAdapter {
  Activity context;
  final InAppcastingActivity activity;

  public long getItemId(int position) {
    return (long)position;
  }

  public NotificationListAdapter(InAppcastingActivity activity, Activity context1) {
    super();
    this.activity = activity;
    context = context1;
  }

  public int getCount() {
    return activity.preCheckFailures.size();
  }

  public Object getItem(int position) {
    return activity.preCheckFailures.get(position);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = activity.getLayoutInflater().inflate(
        R.layout.appcast_notification_layout,parent,false);
    }

    TextView titleTextView = (TextView) convertView
      .findViewById(R.id.appcast_notification_title);

    TextView messageTextView = (TextView) convertView.findViewById(R.id.appcast_notification_message);

    String messageText = ((AppcastNotification)activity.preCheckFailures.get(position)).getMessage();
    // A null or empty message leaves the view's current text in place, and the same applies to the
    // title below.
    if (messageText != null && !messageText.isEmpty()) {
      messageTextView.setText(messageText);
    }

    String titleText = ((AppcastNotification)activity.preCheckFailures.get(position)).getTitle();
    if (titleText != null && !titleText.isEmpty()) {
      titleTextView.setText(titleText);
    }
    return convertView;
  }
}
