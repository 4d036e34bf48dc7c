package com.bratano.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.app.backup.IBackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.standin.RomServices;
import com.squareup.otto.Bus;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's part around the app: Android grants the permissions that the manifest requests at
 * install time, which Robolectric leaves out; the ROM's hidden services that Robolectric lacks are
 * there (stand-ins in com.bratano.standin; the activity manager's through
 * {@link RomActivityManagerNative}); the package manager lists the device's features; apps can be
 * installed; the services the app starts run; and the loopers run until quiet. Tests that use it
 * run with {@code @LazyApplication(LazyLoad.ON)}, so that the Application is created in
 * {@link #start()}, after the grant and the services.
 */
public final class Host {
    /** The features of the ROM's phones. */
    private static final String[] FEATURES = {"android.hardware.bluetooth", "android.hardware.wifi",
        "android.hardware.telephony", "android.hardware.touchscreen", "android.software.backup"};
    /**
     * Keyed by service class name. start clears it and serve fills it, so a repeated start of the
     * same service reuses the created instance rather than creating a new one.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Incremented before each startCommand, so start ids run 1, 2, 3 and so on across the whole
     * JVM; nothing resets it.
     */
    private static int startId;
    /** Background loopers of earlier tests' apps, which this run leaves alone. */
    private static final Set<Looper> earlier = new HashSet<>();

    private Host() {
    }

    public static Application start() throws Exception {
        // The path is relative, so tests must run with the module directory as the working
        // directory.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        List<String> permissions = new ArrayList<>();
        // Matches only tags whose first attribute is a double-quoted android:name. For example,
        // <uses-permission android:name="android.permission.INTERNET"/> yields
        // android.permission.INTERNET.
        Matcher m = Pattern.compile("<uses-permission\\s+android:name=\"([^\"]+)\"").matcher(manifest);
        while (m.find()) {
            permissions.add(m.group(1));
        }
        // ShadowInstrumentation keeps its grant package-private; ShadowApplication's needs the app.
        Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
        grant.setAccessible(true);
        // The cast to Object makes the array the single varargs argument instead of spreading it
        // out.
        grant.invoke(Shadow.extract(InstrumentationRegistry.getInstrumentation()), (Object) permissions.toArray(new String[0]));
        // The earlier run's ROM stops serving its app's backups and restores, which would
        // otherwise read and write this run's data dirs.
        if (RomServices.current() != null) {
            RomServices.current().backup.off = true;
        }
        RomServices rom = registerRomServices();
        services.clear();
        // The snapshot is taken before the new app starts, so only loopers created after this
        // point count as this run's. The main looper is shared between runs and must still be
        // pumped, so it is removed.
        earlier.addAll(ShadowLooper.getAllLoopers());
        earlier.remove(Looper.getMainLooper());
        // A new process starts with an empty event bus and no LocalBroadcastManager; in this JVM the
        // statics of earlier tests' apps outlive them.
        for (String registry : new String[] {"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(registry);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(DeathstarApplication.getBus())).clear();
        }
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        // With the static singleton set to null, the next getInstance builds a new manager for
        // this run's context.
        localBroadcasts.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        for (String feature : FEATURES) {
            FeatureInfo info = new FeatureInfo();
            info.name = feature;
            shadowOf(app.getPackageManager()).addSystemAvailableFeature(info);
            // Both are needed: the shadow keeps the listed feature infos and the hasSystemFeature
            // answer separately.
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        ComponentName keyguard = new ComponentName("com.android.systemui", "com.android.systemui.keyguard.KeyguardService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(keyguard), keyguard, rom.keyguard.binder());
        return app;
    }

    /** The phone is on Wi-Fi. */
    public static void wifiOn(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected and available Wi-Fi network of subtype 0, registered under TYPE_WIFI.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** What the sign-in leaves in SyncPrefs for an unlocked account. */
    public static void unlockAccount(Application app) {
        UserDetailsStore store = new UserDetailsStore(app);
        store.setAccount("user@example.com", "com.google");
        store.setAccountState(AccountSyncState.ACCOUNT_UNLOCKED);
    }

    /** Puts the ROM's hidden services where the app's reflection (ServiceManager.getService) finds them. */
    public static RomServices registerRomServices() throws Exception {
        RomServices rom = RomServices.create();
        ShadowServiceManager.addBinderService("package", IPackageManager.class, rom.packages.asInterface(ActivityThread.getPackageManager()));
        ShadowServiceManager.addBinderService("backup", IBackupManager.class, rom.backup.asInterface());
        ShadowServiceManager.addBinderService("window", IWindowManager.class, rom.window.asInterface(WindowManagerGlobal.getWindowManagerService()));
        return rom;
    }

    /** Installs a launchable app with a label, an icon and a data directory, from the store. */
    public static void install(Application app, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The data directory sits beside the app's own under the same parent, for example
        // <parent>/com.example.notes.
        info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), packageName).getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setInstallerPackageName(packageName, "com.android.vending");
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The colour comes from the label's hash with the alpha byte forced to ff, so a label
        // always gets the same opaque colour.
        icon.eraseColor(label.hashCode() | 0xff000000);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
    }

    /** Delivers the app's own service starts, creating each service once, then runs the loopers. */
    @SuppressWarnings("unchecked")
    public static void serve(Application app) throws Exception {
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so every start is delivered
        // once. Starts that a service makes while idle runs are picked up on a later pass of this
        // loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                continue; // another package's service (Robolectric lists bindService intents too)
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // create() runs onCreate exactly once; later starts of the same class reuse this
                // controller.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            // Flags are 0, and each start gets the next id.
            service.withIntent(intent).startCommand(0, ++startId);
            // Lets the work caused by this start run before the next start is delivered.
            idle();
        }
        idle();
    }

    /** The services running, by class name. */
    public static Set<String> services() {
        // A sorted copy, so the printed order is stable and callers cannot change the map.
        return new TreeSet<>(services.keySet());
    }

    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        // Null when serve has never created a service of this class since the last start.
        return service == null ? null : type.cast(service.get());
    }

    /** Runs this run's loopers while the app's threads work, until done holds; 20 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Fails the test, rather than waiting forever, once 20 s have passed without done
            // becoming true.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // Gives the app's own threads time to post work before the loopers are polled again.
            Thread.sleep(10);
        }
    }

    /** Runs this run's loopers (main and background) until none has work due. */
    public static void idle() {
        // At most 20 rounds, so a looper that keeps scheduling work that is due now cannot hang
        // the test; after the 20th round the method just returns.
        for (int round = 0; round < 20; round++) {
            boolean busy = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Skips loopers from earlier runs and those whose threads have died, since only
                // this run's live loopers can still carry its work.
                if (!earlier.contains(looper) && looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
                    busy = true;
                    shadowOf(looper).idle();
                }
            }
            if (!busy) {
                return;
            }
        }
    }
}
