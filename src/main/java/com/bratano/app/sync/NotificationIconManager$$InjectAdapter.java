/*
 * Fills the four @Inject fields of NotificationIconManager through Dagger 1's runtime binding API.
 * The linker first calls attach, which requests a binding for each field type by its fully
 * qualified name. getDependencies then reports those bindings so they get linked. Finally
 * injectMembers copies one instance from each binding into the object's fields. No
 * NotificationIconManager is constructed here; an existing one is filled.
 */
package com.bratano.app.sync;

import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.ProgressStore;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * A {@code Binding<NotificationIconManager>} which injects the fields of
 * {@link NotificationIconManager} annotated with {@literal @}{@link javax.inject.Inject}.
 */
public final class NotificationIconManager$$InjectAdapter extends Binding<NotificationIconManager>
        implements MembersInjector<NotificationIconManager> {

    private Binding<DatabaseHelper> databaseHelperBinding;

    private Binding<NetworkMonitor> networkMonitorBinding;

    private Binding<ProgressStore> progressStoreBinding;

    private Binding<SignInHandler> signInHandlerBinding;

    public NotificationIconManager$$InjectAdapter() {
        // A null provide key with a members key makes this a members-only binding, so it can
        // inject an existing instance but never create one; false marks it as not a singleton.
        super(null, "members/com.bratano.app.sync.NotificationIconManager", false, NotificationIconManager.class);
    }


    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        databaseHelperBinding = (Binding<DatabaseHelper>) linker.requestBinding("com.bratano.app.data.DatabaseHelper",
                NotificationIconManager.class, getClass().getClassLoader());
        networkMonitorBinding = (Binding<NetworkMonitor>) linker.requestBinding("com.bratano.app.sync.NetworkMonitor",
                NotificationIconManager.class, getClass().getClassLoader());
        progressStoreBinding = (Binding<ProgressStore>) linker.requestBinding("com.bratano.app.data.ProgressStore",
                NotificationIconManager.class, getClass().getClassLoader());
        signInHandlerBinding = (Binding<SignInHandler>) linker.requestBinding("com.bratano.app.sync.SignInHandler",
                NotificationIconManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four are reported as members-injection dependencies, none as get dependencies,
        // because they are read only inside injectMembers.
        injectMembersBindings.add(databaseHelperBinding);
        injectMembersBindings.add(networkMonitorBinding);
        injectMembersBindings.add(progressStoreBinding);
        injectMembersBindings.add(signInHandlerBinding);
    }

    @Override
    public void injectMembers(NotificationIconManager object) {
        // attach must have run first; the fields are assigned directly, so they must stay visible
        // to this package.
        object.mDatabaseHelper = databaseHelperBinding.get();
        object.mNetworkMonitor = networkMonitorBinding.get();
        object.mProgressStore = progressStoreBinding.get();
        object.mSignInHandler = signInHandlerBinding.get();
    }
}
