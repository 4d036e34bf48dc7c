/*
 * Fills LogoutPreference's single injected field from the dependency graph. attach looks up the
 * user-details binding by class name, getDependencies reports it for linking, and injectMembers
 * assigns the instance that binding returns.
 */
package com.bratano.app.deathstar;

import com.bratano.app.data.UserDetailsStore;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a type, in this instance used to bind the members of consumers.
 */
public final class LogoutPreference$$InjectAdapter extends Binding implements MembersInjector {
    private Binding userDetailsStoreBinding;

    @Override
    public void injectMembers(Object object) {
        // The unchecked cast throws if handed any object other than a LogoutPreference.
        injectMembers((LogoutPreference) object);
    }

    public LogoutPreference$$InjectAdapter() {
        super(null, "members/com.bratano.app.deathstar.LogoutPreference", false,
                LogoutPreference.class);
    }

    @Override
    public void attach(Linker linker) {
        userDetailsStoreBinding =
                linker.requestBinding("com.bratano.app.data.UserDetailsStore",
                        LogoutPreference.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set unused,
                                Set dependencies) {
        dependencies.add(userDetailsStoreBinding);
    }

    public void injectMembers(LogoutPreference object) {
        // Relies on attach having run first; before that the binding field is null.
        object.mUserDetailsStore =
                (UserDetailsStore) userDetailsStoreBinding.get();
    }
}
