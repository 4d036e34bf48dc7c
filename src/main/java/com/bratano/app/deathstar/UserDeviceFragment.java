/*
 * Shows the user's devices, as a list when there are two or more, or as a single hero card for one
 * device or for this hardware. Dagger injects DeviceManager and UserDetailsStore in onCreate.
 * While started, the fragment listens to DeviceManager, and each change reloads the devices, moves
 * the current device to the front, and switches between list and hero. With no devices,
 * buildDeviceInfo gathers this hardware's build, radio, screen and color details into a DeviceInfo
 * for DeviceFactory.
 */
package com.bratano.app.deathstar;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratano.DeviceInfo;
import com.bratano.app.R;
import com.bratano.app.agreements.DeviceFactory;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.localsync.DeviceChangeListener;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.shared.Device;
import com.bratano.util.DigestUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class UserDeviceFragment extends Fragment implements AdapterView.OnItemClickListener, DeviceChangeListener {

    @Inject
    DeviceManager mDeviceManager;

    @Inject
    UserDetailsStore mUserDetailsStore;

    private Marker listener; //currently unused

    private BaseAdapter adapter;

    /**
     * Latest device snapshot with the current device first; null until the first refresh.
     */
    Device[] devices;

    /**
     * Attaches an empty argument bundle and configures nothing else.
     */
    public static UserDeviceFragment newInstance() {
        UserDeviceFragment fragment = new UserDeviceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Drops the host reference set in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Requires the host activity to implement Marker; otherwise it rethrows the cast failure with
     * a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (Marker) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Nextbit.UserDeviceFragment.Listener");
        }
    }

    /**
     * Injects the fields from the application's object graph before creating the adapter, so the
     * manager is ready by onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DeathstarApplication) getActivity().getApplication()).getObjectGraph().inject(this);
        adapter = new UserDeviceAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_userdevice_list, container, false);

        // Set the adapter
        ListView mListView = (ListView) result.findViewById(android.R.id.list);
        mListView.setAdapter(adapter);

        // Set the item click listener
        mListView.setOnItemClickListener(this);

        FrameLayout heroLayout = (FrameLayout) result.findViewById(R.id.single_item_hero_cell);
        // Inflates the hero content into the frame with attachToRoot true, so updateHeroView can
        // find its child views later.
        inflater.inflate(R.layout.userdevice_item_hero, heroLayout, true);

        return result;
    }

    /**
     * Registers for device changes, then loads; updateHeroView needs getView(), which exists by
     * onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        mDeviceManager.addListener(this);

        refreshDevices();
    }

    /**
     * Unregisters so no refresh reaches the fragment while it is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        mDeviceManager.removeListener(this);
    }

    @Override
    public void onDevicesChanged() {
        refreshDevices();
    }

    /**
     * Reloads devices from DeviceManager, moves the current one to index 0, notifies the adapter,
     * then picks list or hero.
     */
    private void refreshDevices() {
        Device[] deviceArray = mDeviceManager.getDevices();
        // Arrays.asList is backed by deviceArray, so the swaps below also reorder that array.
        List<Device> devices = Arrays.asList(deviceArray);
        if (deviceArray.length > 1) {
            // Swaps rather than shifts, so [A, B*, C] with B current becomes [B*, A, C]; index 0
            // is skipped because it is already first.
            for (int i = 1; i < devices.size(); i++) {
                if (devices.get(i).isCurrentDevice()) {
                    Collections.swap(devices, 0, i);
                }
            }
        }

        // Copied into a new array before notifying, so devices holds the reordered snapshot.
        this.devices = devices.toArray(new Device[devices.size()]);
        adapter.notifyDataSetChanged();
        updateHeroView();
    }

    /**
     * Needs the fragment's view; two or more devices show the list, and zero or one show the hero
     * card.
     */
    private void updateHeroView() {
        View heroView = getView().findViewById(R.id.single_item_hero_cell);
        View listView = getView().findViewById(android.R.id.list);

        // showing list or hero
        if (devices != null && devices.length != 0 && devices.length != 1) {
            heroView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            Device device;
            // With no known devices, the hero describes this hardware from a locally built
            // DeviceInfo.
            if (devices != null && devices.length != 0) {
                // With exactly one device, the hero shows that device.
                device = devices[0];
            } else {
                // no known devices yet: describe this hardware
                DeviceInfo info = buildDeviceInfo();
                device = DeviceFactory.createDevice(info);
            }

            heroView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            // bind the device image
            ImageView img = (ImageView) heroView.findViewById(R.id.device_avatar_image);
            // The icon is sized to the image's layout width and height.
            img.setImageDrawable(DeviceIconFactory.createDeviceIcon(getResources(), device, img.getLayoutParams().width, img.getLayoutParams().height));

            // update status
            TextView statusLabel = (TextView) heroView.findViewById(R.id.device_status_text);
            // The status is filled only for the current device. For other devices, the text and
            // background are set transparent, which hides any earlier text without changing the
            // layout.
            if (device.isCurrentDevice()) {
                statusLabel.setText(getStatusText(device));
                statusLabel.setTextColor(Color.WHITE);
                statusLabel.setBackgroundColor(device.getColor());
            } else {
                statusLabel.setTextColor(Color.TRANSPARENT);
                statusLabel.setBackgroundColor(Color.TRANSPARENT);
            }

            // title/device card color
            TextView nameCaption = (TextView) heroView.findViewById(R.id.device_name_title);
            // The caption uses a fixed English format rather than a string resource, and takes the
            // device color.
            nameCaption.setText(String.format("My %s", device.getModelName()));
            nameCaption.setTextColor(device.getColor());
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }

    /**
     * Builds a DeviceInfo for this hardware from Build fields, radio addresses, supported
     * features, screen width and the first device color.
     */
    private DeviceInfo buildDeviceInfo() {
        PackageManager packageManager = getActivity().getPackageManager();

        // Stays empty when there is no Bluetooth adapter or it reports no address.
        String defaultBluetoothAddress = "";
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != bluetoothAdapter) {
            String deviceAddress = bluetoothAdapter.getAddress();
            if (deviceAddress != null) {
                defaultBluetoothAddress = deviceAddress;
            }
        }

        // Same fallback for the Wi-Fi MAC: empty when there is no connection info or no address.
        String hardwareAddress = "";
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            String theAddress = info.getMacAddress();
            if (theAddress != null) {
                hardwareAddress = theAddress;
            }
        }

        // Feature flags are ORed into one int: Bluetooth 0x1, Bluetooth LE 0x10, Wi-Fi Direct
        // 0x100, and 0x1000 for Wi-Fi or telephony. Bluetooth plus Wi-Fi gives 0x1001.
        int availableProtocols = 0;
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            availableProtocols |= 0x1;
        }

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            availableProtocols |= 0x10;
        }

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
            availableProtocols |= 0x100;
        }

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI) || packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            availableProtocols |= 1<<12;
        }

        // The color becomes lowercase #aarrggbb text, so opaque red 0xFFFF0000 gives #ffff0000;
        // Locale.US keeps the digits ASCII.
        int color = getActivity().getResources().getColor(R.color.device_color_first);
        String colorString = String.format(Locale.US, "#%02x%02x%02x%02x",
                Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));


        // The serial is passed only as its SHA-256 hex digest; the model name comes from
        // DeviceNames and the width from getSmallestWidthDp.
        DeviceInfo result = createDeviceInfo(Build.ID,
                mUserDetailsStore.getClientId(),
                Build.TYPE,
                Build.VERSION.SDK_INT,
                Build.BRAND,
                Locale.getDefault().toString(),
                packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY),
                DeviceNames.getDisplayModel(),
                3,
                DigestUtils.sha256Hex(Build.SERIAL.getBytes()),
                getSmallestWidthDp(),
                defaultBluetoothAddress,
                hardwareAddress,
                availableProtocols,
                colorString);

        return result;
    }

    /**
     * Copies each argument into the matching DeviceInfo builder setter. The argument order differs
     * from the setter order, so callers must follow this signature.
     */
    private static DeviceInfo createDeviceInfo(String buildId, String accountId, String buildType, int sdkVersion, String osBrand, String osLocale, boolean hasTelephony,
                                                 String modelName, int deviceType, String abstractDeviceId, int smallestHorizontalWidthDp, String bluetoothAddress, String wiFiMAC, int availableProtocols, String deviceColor) {
        return DeviceInfo.newBuilder().setAccountId(accountId)
                .setBuildId(buildId)
                .setBuildType(buildType)
                .setSdkVersion(sdkVersion).setOsBrand(osBrand)
                .setOsLocale(osLocale)
                .setHasTelephony(hasTelephony)
                .setModelName(modelName)
                .setDeviceType(deviceType)
                .setAbstractDeviceId(abstractDeviceId)
                .setSmallestHorizontalWidthDp(smallestHorizontalWidthDp)
                .setBluetoothAddress(bluetoothAddress)
                .setWiFiMAC(wiFiMAC)
                .setAvailableProtocols(availableProtocols)
                .setDeviceColor(deviceColor)
                .build();
    }

    /**
     * Reads the default display's metrics through the activity's WindowManager.
     */
    private int getSmallestWidthDp() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        return computeSmallestWidthDp(metrics);
    }

    /**
     * Returns the shorter side in dp, truncated: 1080 by 1920 pixels at density 3.0 gives 360.
     */
    int computeSmallestWidthDp(DisplayMetrics metrics) {
        return (int)(Math.min(metrics.heightPixels, metrics.widthPixels) / metrics.density);
    }

    /**
     * Picks the phone, tablet or generic word by device type, with PHONE and LARGE_PHONE sharing
     * the phone word, and inserts it into the status format string.
     */
    String getStatusText(Device device) {
        String currentDeviceText;
        switch (device.getDeviceType()) {
            case PHONE:
            case LARGE_PHONE:
                currentDeviceText = getResources().getString(R.string.current_device_phone);
                break;
            case TABLET:
                currentDeviceText = getResources().getString(R.string.current_device_tablet);
                break;
            default:
                currentDeviceText = getResources().getString(R.string.current_device_device);
                break;
        }
        return getResources().getString(R.string.current_device_format_string, currentDeviceText);
    }
}
