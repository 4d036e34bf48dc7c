/*
 * Lets a Dagger 1 object graph create CoordinatorService instances and fill the eighteen injected
 * fields of an existing one. The Linker calls attach first, which looks up one Binding per
 * dependency by its fully qualified type name and keeps it in a field. getDependencies then
 * reports the same bindings so the graph links them, and only after that may get or injectMembers
 * read them. get builds a service with the no-argument constructor and injects it, while
 * injectMembers alone serves an instance the platform already created, as onCreate does through
 * the object graph.
 */
package com.bratano.app.serversync;

import android.content.Context;

import com.bratano.app.ConfigConstants;
import com.bratano.app.apis.NextbitManager;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.localsync.AppCastPullManager;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.localsync.UserPrefSyncManager;
import com.bratano.app.security.Crypto;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.NotificationIconManager;
import com.bratano.app.sync.SignInHandler;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

/**
 * Injector Adapter for Coordinator Service
 */
public final class CoordinatorService$$InjectAdapter extends Binding<CoordinatorService>
        implements MembersInjector<CoordinatorService>, Provider<CoordinatorService> {
    /**
     * One binding per injected field of the service; each is assigned in attach and read in
     * injectMembers, so adding a dependency means changing this list, attach, getDependencies and
     * injectMembers together.
     */
    private Binding<AppCastPullManager> appCastPullManagerBinding;
    private Binding<ConfigConstants> configConstantsBinding;
    private Binding<Context> contextBinding;
    private Binding<Crypto> cryptoBinding;
    private Binding<DataDeleter> dataDeleterBinding;
    private Binding<DatabaseHelper> databaseHelperBinding;
    private Binding<DeviceManager> deviceManagerBinding;
    private Binding<FirstSyncPref> firstSyncPrefBinding;
    private Binding<MetricsTracker> metricsTrackerBinding;
    private Binding<NetworkMonitor> networkMonitorBinding;
    private Binding<NextbitManager> nextbitManagerBinding;
    private Binding<NotificationIconManager> notificationIconManagerBinding;
    private Binding<PackageCharacteristicsEvaluator> packageCharacEvalBinding;
    private Binding<ProgressStore> progressStoreBinding;
    private Binding<SignInHandler> signInHandlerBinding;
    private Binding<SyncManager> syncManagerBinding;
    private Binding<UserDetailsStore> userDetailsStoreBinding;
    private Binding<UserPrefSyncManager> userPrefSyncManagerBinding;

    /**
     * The first key serves whole instances and the second, with the members/ prefix, serves
     * members injection only; false is the singleton flag, so this binding does not cache the
     * service it builds, and the class argument names the requirer in linking errors.
     */
    public CoordinatorService$$InjectAdapter() {
        super("com.bratano.app.serversync.CoordinatorService", "members/com.bratano.app.serversync.CoordinatorService", false, CoordinatorService.class);
    }

    /**
     * Each key is the plain fully qualified class name with no qualifier, so it matches only an
     * unqualified binding of exactly that type; moving or renaming a dependency class means
     * changing its key string here. CoordinatorService is passed as the requester and this
     * adapter's class loader loads the type.
     */
    @Override
    public void attach(Linker linker) {
        appCastPullManagerBinding = (Binding<AppCastPullManager>) linker.requestBinding("com.bratano.app.localsync.AppCastPullManager", CoordinatorService.class, getClass().getClassLoader());
        configConstantsBinding = (Binding<ConfigConstants>) linker.requestBinding("com.bratano.app.ConfigConstants", CoordinatorService.class, getClass().getClassLoader());
        // Whatever the graph binds to the plain Context key is what injectMembers later stores in
        // mApplicationContext.
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", CoordinatorService.class, getClass().getClassLoader());
        cryptoBinding = (Binding<Crypto>) linker.requestBinding("com.bratano.app.security.Crypto", CoordinatorService.class, getClass().getClassLoader());
        dataDeleterBinding = (Binding<DataDeleter>) linker.requestBinding("com.bratano.app.data.DataDeleter", CoordinatorService.class, getClass().getClassLoader());
        databaseHelperBinding = (Binding<DatabaseHelper>) linker.requestBinding("com.bratano.app.data.DatabaseHelper", CoordinatorService.class, getClass().getClassLoader());
        deviceManagerBinding = (Binding<DeviceManager>) linker.requestBinding("com.bratano.app.localsync.DeviceManager", CoordinatorService.class, getClass().getClassLoader());
        firstSyncPrefBinding = (Binding<FirstSyncPref>) linker.requestBinding("com.bratano.app.serversync.FirstSyncPref", CoordinatorService.class, getClass().getClassLoader());
        metricsTrackerBinding = (Binding<MetricsTracker>) linker.requestBinding("com.bratano.app.sync.MetricsTracker", CoordinatorService.class, getClass().getClassLoader());
        networkMonitorBinding = (Binding<NetworkMonitor>) linker.requestBinding("com.bratano.app.sync.NetworkMonitor", CoordinatorService.class, getClass().getClassLoader());
        nextbitManagerBinding = (Binding<NextbitManager>) linker.requestBinding("com.bratano.app.apis.NextbitManager", CoordinatorService.class, getClass().getClassLoader());
        notificationIconManagerBinding = (Binding<NotificationIconManager>) linker.requestBinding("com.bratano.app.sync.NotificationIconManager", CoordinatorService.class, getClass().getClassLoader());
        packageCharacEvalBinding = (Binding<PackageCharacteristicsEvaluator>) linker.requestBinding("com.bratano.app.serversync.PackageCharacteristicsEvaluator", CoordinatorService.class, getClass().getClassLoader());
        progressStoreBinding = (Binding<ProgressStore>) linker.requestBinding("com.bratano.app.data.ProgressStore", CoordinatorService.class, getClass().getClassLoader());
        signInHandlerBinding = (Binding<SignInHandler>) linker.requestBinding("com.bratano.app.sync.SignInHandler", CoordinatorService.class, getClass().getClassLoader());
        syncManagerBinding = (Binding<SyncManager>) linker.requestBinding("com.bratano.app.serversync.SyncManager", CoordinatorService.class, getClass().getClassLoader());
        userDetailsStoreBinding = (Binding<UserDetailsStore>) linker.requestBinding("com.bratano.app.data.UserDetailsStore", CoordinatorService.class, getClass().getClassLoader());
        userPrefSyncManagerBinding = (Binding<UserPrefSyncManager>) linker.requestBinding("com.bratano.app.localsync.UserPrefSyncManager", CoordinatorService.class, getClass().getClassLoader());
    }

    /**
     * Only the members-injection set is filled and getBindings is left untouched, because the
     * service has no injected constructor and every dependency arrives through fields. A binding
     * requested in attach but left out here would not be reported to the graph as a dependency of
     * this class.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(appCastPullManagerBinding);
        injectMembersBindings.add(configConstantsBinding);
        injectMembersBindings.add(contextBinding);
        injectMembersBindings.add(cryptoBinding);
        injectMembersBindings.add(dataDeleterBinding);
        injectMembersBindings.add(databaseHelperBinding);
        injectMembersBindings.add(deviceManagerBinding);
        injectMembersBindings.add(firstSyncPrefBinding);
        injectMembersBindings.add(metricsTrackerBinding);
        injectMembersBindings.add(networkMonitorBinding);
        injectMembersBindings.add(nextbitManagerBinding);
        injectMembersBindings.add(notificationIconManagerBinding);
        injectMembersBindings.add(packageCharacEvalBinding);
        injectMembersBindings.add(progressStoreBinding);
        injectMembersBindings.add(signInHandlerBinding);
        injectMembersBindings.add(syncManagerBinding);
        injectMembersBindings.add(userDetailsStoreBinding);
        injectMembersBindings.add(userPrefSyncManagerBinding);
    }

    /**
     * Returns a new, fully injected service on each call; it needs attach to have run, since
     * injectMembers dereferences every binding field.
     */
    @Override
    public CoordinatorService get() {
        CoordinatorService result = new CoordinatorService();
        injectMembers(result);
        return result;
    }

    /**
     * Fields are assigned directly, so they must stay non-private in CoordinatorService; each
     * value comes from its binding at call time, and no assignment depends on another.
     */
    @Override
    public void injectMembers(CoordinatorService object) {
        object.mAppCastPullManager = appCastPullManagerBinding.get();
        object.mConfigConstants = configConstantsBinding.get();
        object.mApplicationContext = contextBinding.get();
        object.mCrypto = cryptoBinding.get();
        object.mDataDeleter = dataDeleterBinding.get();
        object.mDatabaseHelper = databaseHelperBinding.get();
        object.mDeviceManager = deviceManagerBinding.get();
        object.mFirstSyncPref = firstSyncPrefBinding.get();
        object.mMetricsTracker = metricsTrackerBinding.get();
        object.mNetworkMonitor = networkMonitorBinding.get();
        object.mNextbitManager = nextbitManagerBinding.get();
        object.mNotificationIconManager = notificationIconManagerBinding.get();
        object.mPackageCharacEval = packageCharacEvalBinding.get();
        object.mProgressStore = progressStoreBinding.get();
        object.mSignInHandler = signInHandlerBinding.get();
        object.mSyncManager = syncManagerBinding.get();
        object.mUserDetailsStore = userDetailsStoreBinding.get();
        object.mUserPrefSyncManager = userPrefSyncManagerBinding.get();
    }
}
