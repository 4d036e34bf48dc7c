/*
 * Fills SignInHandler's two @Inject fields through Dagger 1's runtime bindings. attach requests a
 * binding for each type by its qualified name, getDependencies reports both to the linker, and
 * injectMembers copies one instance from each into the fields. The constructor registers a
 * members-only, non-singleton binding, so it injects existing instances and never creates one.
 */
package com.bratano.app.sync;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * A {@code Binding<SignInHandler>} which injects the fields of
 * {@link SignInHandler} annotated with {@literal @}{@link javax.inject.Inject}.
 */
public final class SignInHandler$$InjectAdapter extends Binding<SignInHandler>
        implements MembersInjector<SignInHandler> {

    private Binding<com.bratano.app.data.DatabaseHelper> databaseHelperBinding;

    private Binding<com.bratano.app.data.UserDetailsStore> userDetailsStoreBinding;

    public SignInHandler$$InjectAdapter() {
        super(null, "members/com.bratano.app.sync.SignInHandler", false, SignInHandler.class);
    }


    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        databaseHelperBinding = (Binding<com.bratano.app.data.DatabaseHelper>) linker.requestBinding(
                "com.bratano.app.data.DatabaseHelper", SignInHandler.class, getClass().getClassLoader());
        userDetailsStoreBinding = (Binding<com.bratano.app.data.UserDetailsStore>) linker.requestBinding(
                "com.bratano.app.data.UserDetailsStore", SignInHandler.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(databaseHelperBinding);
        injectMembersBindings.add(userDetailsStoreBinding);
    }

    @Override
    public void injectMembers(SignInHandler object) {
        // Assigns the fields directly, so they must stay visible to this package, and attach must
        // have run first.
        object.mDatabaseHelper = databaseHelperBinding.get();
        object.mUserDetailsStore = userDetailsStoreBinding.get();
    }
}
