/*
 * Feed entry announcing a device, titled by whether it is the first device and detailed by its
 * model name. createView inflates the shared app-sync row and hides its time field. bindView lets
 * SyncFeedItem fill the text, then draws the device icon into the portrait image. Both views
 * depend on the weak activity reference still holding.
 */
package com.bratano.app.deathstar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratano.app.R;
import com.bratano.app.shared.Device;

class DeviceFeedItem extends SyncFeedItem implements FeedItem {

    private Device device;

    DeviceFeedItem(Activity activity, long now, long timestamp, Device device, boolean firstDevice) {
        super(activity, now);

        this.timestamp = timestamp;

        if (firstDevice) {
            this.title = activity.getString(R.string.sync_feed_device_first_device);
        } else {
            this.title = activity.getString(R.string.sync_feed_device_another_device);
        }
        this.detail = device.getModelName();

        this.device = device;
    }

    @Override
    public FeedItemType getType() {
        return FeedItemType.DEVICE;
    }

    @Override
    public View createView(ViewGroup parent) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        } else {
            LayoutInflater layoutInflater = activity.getLayoutInflater();

            View view = layoutInflater.inflate(R.layout.sync_feed_app_sync, parent, false);
            // INVISIBLE rather than GONE keeps the time field's space in the layout, and bindView
            // still sets its text.
            view.findViewById(R.id.sync_feed_story_create_time).setVisibility(View.INVISIBLE);

            return view;
        }
    }

    @Override
    public void bindView(View item) {
        super.bindView(item);

        ImageView deviceImage = (ImageView) item.findViewById(R.id.sync_feed_device_portrait);

        Activity activity = activityRef.get();
        if (activity != null) {
            // The width is passed for both sizes, so the icon is square at the image's layout
            // width.
            Drawable deviceIcon = DeviceIconFactory.createDeviceIcon(
                    activity.getResources(),
                    device,
                    deviceImage.getLayoutParams().width,
                    deviceImage.getLayoutParams().width);

            deviceImage.setImageDrawable(deviceIcon);
        }
    }
}
