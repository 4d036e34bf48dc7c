/*
 * Supplies DownloadHandler's eleven injected fields through Dagger's member-injection protocol.
 * The Linker first calls attach, which looks up one binding per dependency by its fully qualified
 * class name. getDependencies then reports those bindings so the graph can link and check them.
 * injectMembers finally reads an instance from each binding and writes it into the matching
 * package-private field of DownloadHandler. The calls must come in that order, because the binding
 * fields stay null until attach has run.
 */
package com.bratano.app.serversync;

import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.apis.NextbitManager;
import com.bratano.app.security.Crypto;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.NotificationIconManager;
import com.bratano.app.sync.SignInHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} inject adapter for {@link com.bratano.app.serversync.DownloadHandler}.
 */
public final class DownloadHandler$$InjectAdapter extends Binding<com.bratano.app.serversync.DownloadHandler>
        implements MembersInjector<com.bratano.app.serversync.DownloadHandler> {
    /**
     * There is one binding per injected field of DownloadHandler. Each is assigned in attach and
     * read in injectMembers, so a new injected field needs a binding here, a request in attach, an
     * entry in getDependencies and an assignment in injectMembers.
     */
    private Binding<Crypto> cryptoBinding;
    private Binding<DataDeleter> dataDeleterBinding;
    private Binding<DatabaseHelper> databaseHelperBinding;
    private Binding<NetworkMonitor> networkMonitorBinding;
    private Binding<NextbitManager> nextbitManagerBinding;
    private Binding<NotificationIconManager> notificationIconManagerBinding;
    private Binding<PackageCharacteristicsEvaluator> packageCharacEvaluatorBinding;
    private Binding<ProgressStore> progressStoreBinding;
    private Binding<SignInHandler> signInHandlerBinding;
    private Binding<SyncManager> syncManagerBinding;
    private Binding<UserDetailsStore> userDetailsStoreBinding;

    /**
     * Receives an already constructed handler, as DownloadHandler's constructor passes itself to
     * the object graph. Each get() hands back whatever instance the bound provider yields for that
     * type.
     */
    @Override
    public void injectMembers(com.bratano.app.serversync.DownloadHandler object) {
        object.mCrypto = cryptoBinding.get();
        object.mDataDeleter = dataDeleterBinding.get();
        object.mDatabaseHelper = databaseHelperBinding.get();
        object.mNetworkMonitor = networkMonitorBinding.get();
        object.mNextbitManager = nextbitManagerBinding.get();
        object.mNotificationIconManager = notificationIconManagerBinding.get();
        object.mPackageCharacEval = packageCharacEvaluatorBinding.get();
        object.mProgressStore = progressStoreBinding.get();
        object.mSignInHandler = signInHandlerBinding.get();
        object.mSyncManager = syncManagerBinding.get();
        object.mUserDetailsStore = userDetailsStoreBinding.get();
    }

    public DownloadHandler$$InjectAdapter() {
        // The null provider key registers this binding for members injection only, under the key
        // "members/" plus the class name. False marks it as not a singleton, and
        // DownloadHandler.class is recorded as the type that requires it.
        super(null, "members/com.bratano.app.serversync.DownloadHandler", false, com.bratano.app.serversync.DownloadHandler.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name, and DownloadHandler.class is
        // passed as the requiring type. The lookup uses the class loader that loaded this adapter,
        // and the unchecked cast restores the binding's type.
        cryptoBinding = (Binding<Crypto>) linker.requestBinding("com.bratano.app.security.Crypto", com.bratano.app.serversync.DownloadHandler.class, getClass().getClassLoader());
        dataDeleterBinding = (Binding<DataDeleter>) linker.requestBinding("com.bratano.app.data.DataDeleter", com.bratano.app.serversync.DownloadHandler.class, getClass().getClassLoader());
        databaseHelperBinding = (Binding<DatabaseHelper>) linker.requestBinding("com.bratano.app.data.DatabaseHelper", com.bratano.app.serversync.DownloadHandler.class, getClass().getClassLoader());
        networkMonitorBinding = (Binding<NetworkMonitor>) linker.requestBinding("com.bratano.app.sync.NetworkMonitor", com.bratano.app.serversync.DownloadHandler.class, getClass().getClassLoader());
        nextbitManagerBinding = (Binding<NextbitManager>) linker.requestBinding("com.bratano.app.apis.NextbitManager", com.bratano.app.serversync.DownloadHandler.class, getClass().getClassLoader());
        notificationIconManagerBinding = (Binding<NotificationIconManager>) linker.requestBinding("com.bratano.app.sync.NotificationIconManager", com.bratano.app.serversync.DownloadHandler.class, getClass().getClassLoader());
        packageCharacEvaluatorBinding = (Binding<PackageCharacteristicsEvaluator>) linker.requestBinding("com.bratano.app.serversync.PackageCharacteristicsEvaluator", com.bratano.app.serversync.DownloadHandler.class, getClass().getClassLoader());
        progressStoreBinding = (Binding<ProgressStore>) linker.requestBinding("com.bratano.app.data.ProgressStore", com.bratano.app.serversync.DownloadHandler.class, getClass().getClassLoader());
        signInHandlerBinding = (Binding<SignInHandler>) linker.requestBinding("com.bratano.app.sync.SignInHandler", com.bratano.app.serversync.DownloadHandler.class, getClass().getClassLoader());
        syncManagerBinding = (Binding<SyncManager>) linker.requestBinding("com.bratano.app.serversync.SyncManager", com.bratano.app.serversync.DownloadHandler.class, getClass().getClassLoader());
        userDetailsStoreBinding = (Binding<UserDetailsStore>) linker.requestBinding("com.bratano.app.data.UserDetailsStore", com.bratano.app.serversync.DownloadHandler.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eleven bindings go into injectMembersBindings and none go into getBindings.
        // DownloadHandler receives them through fields, not through a constructor that this
        // adapter calls.
        injectMembersBindings.add(cryptoBinding);
        injectMembersBindings.add(dataDeleterBinding);
        injectMembersBindings.add(databaseHelperBinding);
        injectMembersBindings.add(networkMonitorBinding);
        injectMembersBindings.add(nextbitManagerBinding);
        injectMembersBindings.add(notificationIconManagerBinding);
        injectMembersBindings.add(packageCharacEvaluatorBinding);
        injectMembersBindings.add(progressStoreBinding);
        injectMembersBindings.add(signInHandlerBinding);
        injectMembersBindings.add(syncManagerBinding);
        injectMembersBindings.add(userDetailsStoreBinding);
    }

}
