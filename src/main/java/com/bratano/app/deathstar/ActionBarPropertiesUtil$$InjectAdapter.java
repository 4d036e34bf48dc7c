/*
 * Lets the dependency graph fill the four injected fields of ActionBarPropertiesUtil without
 * reflection. The graph's linker first calls attach, which looks up a binding for each field's
 * type by its class name. getDependencies then reports those four bindings so the graph can check
 * and link them. Finally, injectMembers asks each binding for an instance and assigns it. The
 * bindings are held in fields between these calls, so attach must run before the other two.
 */
package com.bratano.app.deathstar;

import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.SignInHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a type, in this instance used to bind the members of consumers.
 */
public final class ActionBarPropertiesUtil$$InjectAdapter extends Binding implements MembersInjector {
    /**
     * Null until attach runs; each of the four is set there and only read afterwards.
     */
    private Binding databaseHelperBinding;
    private Binding networkMonitorBinding;
    private Binding progressStoreBinding;
    private Binding signInHandlerBinding;

    @Override
    public void injectMembers(Object object) {
        injectMembers((ActionBarPropertiesUtil) object);
    }

    public ActionBarPropertiesUtil$$InjectAdapter() {
        // A null provide key with a members/ key marks this binding as able to fill the fields of
        // an existing object but not to construct one; false means it is not a singleton.
        super(null, "members/com.bratano.app.deathstar.ActionBarPropertiesUtil", false,
                ActionBarPropertiesUtil.class);
    }

    @Override
    public void attach(Linker linker) {
        databaseHelperBinding =
                linker.requestBinding("com.bratano.app.data.DatabaseHelper",
                        ActionBarPropertiesUtil.class, getClass().getClassLoader());
        networkMonitorBinding =
                linker.requestBinding("com.bratano.app.sync.NetworkMonitor",
                        ActionBarPropertiesUtil.class, getClass().getClassLoader());
        progressStoreBinding =
                linker.requestBinding("com.bratano.app.data.ProgressStore",
                        ActionBarPropertiesUtil.class, getClass().getClassLoader());
        signInHandlerBinding =
                linker.requestBinding("com.bratano.app.sync.SignInHandler",
                        ActionBarPropertiesUtil.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set unused,
                                Set dependencies) {
        dependencies.add(databaseHelperBinding);
        dependencies.add(networkMonitorBinding);
        dependencies.add(progressStoreBinding);
        dependencies.add(signInHandlerBinding);
    }

    public void injectMembers(ActionBarPropertiesUtil object) {
        object.mDatabaseHelper =
                (DatabaseHelper) databaseHelperBinding.get();
        object.mNetworkMonitor =
                (NetworkMonitor) networkMonitorBinding.get();
        object.mProgressStore =
                (ProgressStore) progressStoreBinding.get();
        object.mSignInHandler =
                (SignInHandler) signInHandlerBinding.get();
    }
}
