/*
 * Keeps the lock-screen widget app named by the stored pull record in step with the user's pull
 * setting. Store access runs as tasks on a private high-priority HandlerThread. storePullRecord
 * queues a write, and onSyncTypesChanged queues a read that passes extractPackageName's result to
 * sendCastIntent. sendCastIntent checks the setting and whether the app is installed and enabled,
 * renders a badged icon and broadcasts the SET widget action. sendUnsetBroadcast broadcasts UNSET
 * and clears pullPackage, the last package sent, which the clear methods compare against.
 */
package com.bratano.app.localsync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bratano.AppCastPullRecord;
import com.bratano.app.R;
import com.bratano.app.agreements.PackageUtils;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.KvRecord;
import com.bratano.app.deathstar.DeathstarApplication;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.inject.Inject;

public final class AppCastPullManager implements OnSharedPreferenceChangeListener {

    /**
     * Package-visible so AppCastPullWriteTask can pass it to the sync request.
     */
    final Context context;

    private final Handler handler;

    @Inject DatabaseHelper mDatabaseHelper;

    /**
     * Written by sendCastIntent and sendUnsetBroadcast and read by the clear methods; volatile
     * makes each write visible across threads.
     */
    private volatile String pullPackage;

    public AppCastPullManager(Context context) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);

        this.context = context;

        // A single looper runs posted tasks one at a time in post order, so a write posted before
        // a read is stored before the read loads.
        HandlerThread handlerThread = new HandlerThread("Baton Pass Pull");
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // SharedPreferences keeps its listeners by weak reference, so callbacks arrive only while
        // this manager is strongly held somewhere.
        PreferenceManager.getDefaultSharedPreferences(this.context).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Unsets only when the pull key turns off. A removed key reads as the default true, so
        // removing it does not unset.
        if (context.getString(R.string.pref_pass_setting_pull_key).equals(key) && !prefs.getBoolean(key, true)) {
            sendUnsetBroadcast();
        }
    }

    /**
     * The task constructor takes packageName before the id, the reverse of this method's parameter
     * order.
     */
    public void storePullRecord(String nextbitId, String packageName) { handler.post(new AppCastPullWriteTask(this, packageName, nextbitId)); }

    public void onSyncTypesChanged(int[] syncTypes) {
        boolean isAppCastPullChanged = false;
        for(int type : syncTypes) {
            // change list type under which app cast pull records are stored
            if (type == 5) {
                isAppCastPullChanged = true;
            }
        }
        // At most one read is posted per call, even if type 5 appears several times.
        if (isAppCastPullChanged) {
            handler.post(new AppCastPullReadTask(this));
        }
    }

    public void reset() {
        sendUnsetBroadcast();
    }

    /**
     * Matching uses equals on the stored package, so a null argument never matches and nothing is
     * sent when no package is set.
     */
    public void clearIfPullPackage(String packageName) {
        if (pullPackage != null && pullPackage.equals(packageName)) {
            sendUnsetBroadcast();
        }
    }

    public void clearIfPullPackageHidden(String packageName) {
        // All three conditions must hold: a package is set, it matches, and it is now disabled.
        if (pullPackage != null && pullPackage.equals(packageName) && PackageUtils.isApplicationDisabled(context, packageName)) {
            sendUnsetBroadcast();
        }
    }

    public void sendCastIntent(String appCastPullPackage) {
        if (appCastPullPackage == null) {
            Log.e("Nextbit.AppCastPullManager", "App Cast Pull Package is null - not sending intent");
            return;
        }
        // Defaults to true, so an absent setting allows sending.
        boolean userSetting = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_pass_setting_pull_key), true);
        if (!userSetting) {
            return;
        }
        // Not installed
        if (PackageUtils.getPackageInfo(context, appCastPullPackage, 0) == null) {
            return;
        }
        if (PackageUtils.isApplicationDisabled(context, appCastPullPackage)) {
            return;
        }
        // pullPackage is set only after every check passes, so any early return leaves the
        // previous value in place.
        byte[] iconData = loadCastIcon(appCastPullPackage);
        if (iconData == null) {
            Log.e("Nextbit.AppCastPullManager", "No icon data for : " + appCastPullPackage + " Not sending broadcast.");
            return;
        }
        pullPackage = appCastPullPackage;
        Intent broadcast = new Intent("android.intent.action.SET_KEYGUARD_APPLICATION_WIDGET_ACTION");
        broadcast.putExtra("android.intent.extra.EXTRA_KEYGUARD_APPLICATION_WIDGET_PACKAGE_NAME", appCastPullPackage);
        broadcast.putExtra("android.intent.extra.EXTRA_KEYGUARD_APPLICATION_WIDGET_ICON", iconData);
        // Only receivers holding this permission get the broadcast.
        context.sendBroadcast(broadcast,
                "android.permission.SET_KEYGUARD_APPLICATION_WIDGET");
    }

    /**
     * Returns the package name only for exactly one record whose key is "a" and whose value parses
     * as a record with both time and nextbitId set. Zero records, several records, a different key
     * or a parse failure all yield null. For example, two records log "Expected 1 result, got 2"
     * and return null.
     */
    String extractPackageName(List<KvRecord> records) {
        AppCastPullRecord record;
        switch(records.size()) {
            case 0:
                record = null;
                break;
            case 1:
                KvRecord kvRecord = records.get(0);
                // The key bytes are decoded with the platform default charset, matching the
                // "a".getBytes() that AppCastPullWriteTask stores.
                if (!"a".equals(new String(kvRecord.getKey()))) {
                    Log.e("Nextbit.AppCastPullManager", "Record key is '" + new String(kvRecord.getKey()) + "', not a");
                    record = null;
                } else {
                    try {
                        record = AppCastPullRecord.parseFrom(kvRecord.getValue());
                    } catch (InvalidProtocolBufferException e) {
                        Log.e("Nextbit.AppCastPullManager", "Invalid Proto exception for getAppCastPullPackage " + e);
                        record = null;
                    }
                }
                break;
            default:
                Log.e("Nextbit.AppCastPullManager", "Expected 1 result, got " + records.size());
                record = null;
                break;
        }

        if (record == null || !record.hasTime() || !record.hasNextbitId()) {
            return null;
        }

        String formatted = "AppCastPullApp nextbitId=%s othertime=%d time=%d diff=%d app=%s";
        String.format(formatted,
                record.getNextbitId(),
                record.getTime(),
                System.currentTimeMillis(),
                System.currentTimeMillis() - record.getTime(),
                record.getPackageName());
        return record.getPackageName();
    }

    /**
     * Pads the decoded icon on the right and bottom by one fifteenth of its larger side, then
     * badges it. For example, a 96x90 icon gives nudgePixels 96/15 = 6 and a 102x96 bitmap with
     * the icon at the top-left. Because of integer division, icons smaller than 15 pixels get no
     * margin. Returns null if the icon bytes are missing or cannot be decoded.
     */
    private byte[] loadCastIcon(String packageName) {
        byte[] iconData = PackageUtils.getIconBytes(context, packageName);
        if (iconData == null) {
            Log.e("Nextbit.AppCastPullManager", "Failed to get app cast pull icon");
            return null;
        }

        Bitmap bm = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
        if (bm == null) {
            Log.e("Nextbit.AppCastPullManager", "Decode Byte array failed in app cast pull icon");
            return null;
        }

        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        int nudgeSize = Math.max(bm.getWidth(), bm.getHeight());
        int nudgePixels = nudgeSize/15;

        Bitmap bmpWithBorder = Bitmap.createBitmap(bm.getWidth() + nudgePixels,
                bm.getHeight() + nudgePixels, config);
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawBitmap(bm, 0, 0, new Paint());
        // The bitmap from createBitmap is mutable, so renderBadgedIcon draws on it directly. Both
        // bitmaps can be recycled afterwards because the result is PNG bytes.
        byte[] renderedImage = renderBadgedIcon(context, bmpWithBorder);
        bm.recycle();
        bmpWithBorder.recycle();
        return renderedImage;
    }

    /**
     * Scales the badge to half the width and height and draws it in the bottom-right corner. For a
     * 102x96 input, the badge is 51x48 and is drawn at (51, 48). An immutable input is copied
     * first because a Canvas needs a mutable bitmap.
     */
    private byte[] renderBadgedIcon(Context c, Bitmap original) {
        Bitmap working;
        if (original.isMutable()) {
            working = original;
        } else {
            working = original.copy(original.getConfig(), true);
        }
        Bitmap cloudBadge = BitmapFactory.decodeResource(c.getResources(), R.drawable.cloud_badge_synced);
        Bitmap scaledBadge = Bitmap.createScaledBitmap(cloudBadge, working.getWidth()/2, working.getHeight()/2, true);
        Canvas canvas = new Canvas(working);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        float left = canvas.getWidth() - scaledBadge.getWidth();
        float top = canvas.getHeight() - scaledBadge.getHeight();
        canvas.drawBitmap(scaledBadge, left, top, paint);
        scaledBadge.recycle();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        working.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void sendUnsetBroadcast() {
        Intent broadcast = new Intent("android.intent.action.UNSET_KEYGUARD_APPLICATION_WIDGET_ACTION");
        context.sendBroadcast(broadcast,
                "android.permission.SET_KEYGUARD_APPLICATION_WIDGET");
        // Cleared after the broadcast so the clear methods stop matching the old package.
        pullPackage = null;
    }

}
