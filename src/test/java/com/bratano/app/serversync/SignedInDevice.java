/*
 * Builds a signed-in phone for tests and gives them helpers that poll it. signIn starts the app
 * through Host, adds the account and then calls the sign-in steps in the order they need: user
 * registration, device count, encryption settings, passphrase, device registration, unlock. Each
 * step's result is asserted, so a failure stops at the step that broke. start must follow before
 * anything that reads service, and the recorded broadcasts are what await, syncUntil and
 * syncPassUntil poll.
 */
package com.bratano.app.serversync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.bratano.AuthType;
import com.bratano.CipherSuite;
import com.bratano.app.Host;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.deathstar.UserAgreements;
import com.bratano.app.security.Crypto;
import com.bratano.app.security.EncryptedBundle;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.app.sync.SignInHandler;
import com.bratano.standin.RomServices;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import dagger.ObjectGraph;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A phone whose user went through the app's sign-in (the tutorial's FirstStageBooter steps, run
 * in order on this thread) against the stand-in sync server, with Wi-Fi up and the app's
 * CoordinatorService started as the system starts it. Records the app's local broadcasts.
 */
public final class SignedInDevice {
    public static final Account ACCOUNT = new Account("user@example.com", "com.google");
    public static final String PASSPHRASE = "correct horse";

    public final Application app;
    public final ObjectGraph graph;
    public final RomServices rom;
    /**
     * Null until start runs; state, crypto and syncPassUntil need it set.
     */
    public CoordinatorService service;
    /**
     * Filled by the receiver registered in signIn and iterated by the polling helpers;
     * copy-on-write lets both happen at once.
     */
    public final List<Intent> broadcasts = new CopyOnWriteArrayList<>();

    private SignedInDevice(Application app) {
        this.app = app;
        // The app's own Dagger graph, so tests get the same singletons the app uses.
        this.graph = ((DeathstarApplication) app).getObjectGraph();
        this.rom = RomServices.current();
    }

    /** The host starts the app with the server setting pointing at serverUrl; the user signs in. */
    public static SignedInDevice signIn(String serverUrl) throws Exception {
        // Set before Host.start so the app starts against this server; ScreenPowerTest reads it
        // back.
        System.setProperty("bratano.server.url", serverUrl);
        Application app = Host.start();
        Host.wifiOn(app);
        // The account must be in the AccountManager before initAccounts reads it.
        shadowOf(AccountManager.get(app)).addAccount(ACCOUNT);
        SignedInDevice device = new SignedInDevice(app);

        SignInHandler signIn = device.graph.get(SignInHandler.class);
        signIn.initAccounts(AccountManager.get(app));
        signIn.pickAccount(ACCOUNT);
        FirstStageBooter booter = new FirstStageBooter(app, ACCOUNT);
        // User registration with the auth token must succeed before the state moves to
        // AUTHENTICATED.
        assertEquals(RegisterResult.SUCCESS,
                booter.authorizationHandler.registerUser(authToken(), AuthType.GOOGLE_AUTH_V1));
        signIn.transitionState(AccountSyncState.IDENTITY_CHOSEN, AccountSyncState.AUTHENTICATED);
        // doInBackground is called directly, so the count is computed on this thread.
        booter.linkedDeviceCount = new DeviceCountTask(booter).doInBackground();
        Pair<EncryptedBundle, CipherSuite> settings = booter.fetchEncryptionSettings();
        // A new account on the server has no settings yet, hence BRAND_NEW; the next step creates
        // them with the passphrase.
        assertEquals(EncryptionState.BRAND_NEW, booter.applyEncryptionState(settings.first, settings.second));
        String agreements = new UserAgreements(app).getVersion();
        assertEquals(EncryptionState.PASSPHRASE_NOT_NEEDED,
                new CreateEncryptionSettingsTask(booter, PASSPHRASE, agreements, null).loadEncryptionSettings());
        booter.loginRegistrationHandler.registerDevice();
        // Unlocking comes last, after the device is registered; the assert checks the sign-in
        // state ended unlocked.
        booter.markAccountUnlocked();
        assertEquals(AccountSyncState.ACCOUNT_UNLOCKED, signIn.getAccountState());

        // Registered only after sign-in, so broadcasts sent during sign-in are not recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                device.broadcasts.add(intent);
            }
        }, filter());
        return device;
    }

    /** The account's auth token, as the tutorial's AuthTokenTask gets it to register the user. */
    public static String authToken() throws Exception {
        return GoogleAuthUtil.getToken(RuntimeEnvironment.getApplication(), ACCOUNT.name,
                "audience:server:client_id:CLIENT_ID_PLACEHOLDER", null);
    }

    /** The system runs the services that the app started (CoordinatorService among them). */
    public SignedInDevice start() throws Exception {
        Host.serve(app);
        // Host.serve runs the started services; the running CoordinatorService is then taken from
        // Host.
        service = Host.service(CoordinatorService.class);
        return this;
    }

    /** Installs an app that runs under uid and has written the file files/PATH holding text. */
    public void install(String packageName, int uid, String path, String text) throws Exception {
        Host.install(app, packageName, "Notes");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(packageName);
        info.versionCode = 1;
        info.versionName = "1.0";
        // Maps uid to the package, so callbacks that report only a uid, such as
        // foregroundActivitiesChanged in AppCastTest, lead back to it.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
        write(packageName, path, text);
    }

    /** The app's data file files/PATH (what the app itself would write). */
    public File dataFile(String packageName, String path) throws Exception {
        // Resolved through getApplicationInfo, so the package must be installed first or
        // NameNotFoundException is thrown.
        return new File(app.getPackageManager().getApplicationInfo(packageName, 0).dataDir, "files/" + path);
    }

    public void write(String packageName, String path, String text) throws Exception {
        File file = dataFile(packageName, path);
        // Creates files/ and any subfolders in path.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public String read(String packageName, String path) throws Exception {
        File file = dataFile(packageName, path);
        // Null rather than an exception for a missing file, so polls can compare it before a
        // restore writes it.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    /**
     * Only these three actions are recorded.
     */
    private static IntentFilter filter() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"action_server_sync_complete", "action_external_sync_complete",
                "action_conflict_resolved"}) {
            filter.addAction(action);
        }
        return filter;
    }

    /** An object of the app's own graph. */
    public <T> T get(Class<T> type) {
        return graph.get(type);
    }

    /** The user's data key holder of this phone. */
    public Crypto crypto() {
        return service.mCrypto;
    }

    public SyncGroupState state(String packageName) {
        return service.mDatabaseHelper.getSyncGroupStore().getSyncGroupState(packageName);
    }

    /** The first recorded local broadcast of the action whose extra key equals value, or null. */
    public Intent broadcast(String action, String key, Object value) {
        for (Intent intent : broadcasts) {
            // Every matching intent must carry extras, and value must not be null.
            if (action.equals(intent.getAction()) && value.equals(intent.getExtras().get(key))) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until done holds, 40 s at most; the app's background threads
     * (coordinator, sync manager, backup queue, server) run by themselves meanwhile.
     */
    public void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs due main looper tasks so main-thread receivers progress, then sleeps
            // 10 ms for the background threads.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Asks for a sync, as each push from the server does, until done holds; a pass takes at most
     * one change list per app, so a few passes may be needed.
     */
    public void syncUntil(BooleanSupplier done) throws InterruptedException {
        // At most four passes: the assert fails when i reaches 4.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("sync passes", i < 4);
            // Unique per pass from the index and nanoTime, so an earlier pass's completion cannot
            // end this wait.
            String id = "push-" + i + "-" + System.nanoTime();
            LocalBroadcastManager.getInstance(app).sendBroadcast(
                    new Intent("action_sync_request").putExtra("extra_sync_id", id));
            // Each pass waits for its own completion before done is checked again.
            await(() -> broadcast("action_external_sync_complete", "extra_sync_id", id) != null);
        }
    }

    /**
     * One sync pass asked for by a push. The main looper runs one message at a time, with the
     * coordinator's looper idled after each, until the pass has ended or done holds; what the
     * coordinator has then handed to the main thread (e.g. the ROM restore it starts) stays queued.
     */
    public void syncPassUntil(BooleanSupplier done) throws InterruptedException {
        String id = "push-" + System.nanoTime();
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("action_sync_request").putExtra("extra_sync_id", id));
        long end = System.currentTimeMillis() + 40000;
        // Stops on done or on this pass's completion, whichever comes first.
        while (!done.getAsBoolean() && broadcast("action_external_sync_complete", "extra_sync_id", id) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps when the main looper is empty so background threads can post; otherwise runs
            // a single task, leaving later queued work pending.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // The coordinator's looper is drained after every step, so its messages never wait
            // behind the main looper.
            shadowOf(service.handler.getLooper()).idle();
        }
    }
}
