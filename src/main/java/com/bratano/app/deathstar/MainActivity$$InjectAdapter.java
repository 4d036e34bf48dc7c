/*
 * Dagger binding for MainActivity. attach asks the linker for one binding per injected type, and
 * getDependencies reports those seven bindings to the graph. injectMembers copies one value from
 * each binding into the matching activity field. get builds an activity and injects it. The
 * activity injects itself through the object graph on the instance Android created. attach must
 * run first, because until then every adapter field is null.
 */
package com.bratano.app.deathstar;

import com.bratano.app.ConfigConstants;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NotificationIconManager;
import com.bratano.app.sync.SignInHandler;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;
import javax.inject.Provider;

/**
 * Dagger binding that creates MainActivity and injects its fields.
 */
public final class MainActivity$$InjectAdapter
    extends Binding<MainActivity>
    implements MembersInjector<MainActivity>, Provider<MainActivity>
{

    /**
     * Each adapter field holds the linker's binding for one injected type, and all of them stay
     * null until attach runs.
     */
    private Binding actionBarPropertiesUtilAdapter;

    private Binding configConstantsAdapter;

    private Binding metricsTrackerAdapter;

    private Binding notificationIconManagerAdapter;

    private Binding progressStoreAdapter;

    private Binding signInHandlerAdapter;

    private Binding userDetailsStoreAdapter;

    public MainActivity$$InjectAdapter(

       )
    {
        // The first key lets the graph provide MainActivity itself, the second names its members
        // binding, and false marks it as not a singleton.
        super("com.bratano.app.deathstar.MainActivity", "members/com.bratano.app.deathstar.MainActivity", false, MainActivity.class);
    }

    @Override
    public void attach(Linker linker)
    {
        // Each key string must name the same type that injectMembers casts the result to.
        actionBarPropertiesUtilAdapter = linker.requestBinding("com.bratano.app.deathstar.ActionBarPropertiesUtil", MainActivity.class, getClass().getClassLoader());

        configConstantsAdapter = linker.requestBinding("com.bratano.app.ConfigConstants", MainActivity.class, getClass().getClassLoader());
        metricsTrackerAdapter = linker.requestBinding("com.bratano.app.sync.MetricsTracker", MainActivity.class, getClass().getClassLoader());
        notificationIconManagerAdapter = linker.requestBinding("com.bratano.app.sync.NotificationIconManager", MainActivity.class, getClass().getClassLoader());
        progressStoreAdapter = linker.requestBinding("com.bratano.app.data.ProgressStore", MainActivity.class, getClass().getClassLoader());
        signInHandlerAdapter = linker.requestBinding("com.bratano.app.sync.SignInHandler", MainActivity.class, getClass().getClassLoader());
        userDetailsStoreAdapter = linker.requestBinding("com.bratano.app.data.UserDetailsStore", MainActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> dependency)
    {
        // All seven field bindings go into the dependency set, and the injectable set is left
        // untouched.
        dependency.add(actionBarPropertiesUtilAdapter);
        dependency.add(configConstantsAdapter);
        dependency.add(metricsTrackerAdapter);
        dependency.add(notificationIconManagerAdapter);
        dependency.add(progressStoreAdapter);
        dependency.add(signInHandlerAdapter);
        dependency.add(userDetailsStoreAdapter);
    }

    @Override
    public MainActivity get()
    {
        MainActivity activity = new MainActivity();
        injectMembers(activity);
        return activity;
    }

    @Override
    public void injectMembers(MainActivity childObject)
    {
        // A binding whose value is not of the field's type fails here with a ClassCastException.
        childObject.mActionBarPropertiesUtil = (ActionBarPropertiesUtil)actionBarPropertiesUtilAdapter.get();

        childObject.mConfigConstants = (ConfigConstants)configConstantsAdapter.get();
        childObject.mMetricsTracker = (MetricsTracker)metricsTrackerAdapter.get();
        childObject.mNotificationIconManager = (NotificationIconManager)notificationIconManagerAdapter.get();
        childObject.mProgressStore = (ProgressStore)progressStoreAdapter.get();
        childObject.mSignInHandler = (SignInHandler)signInHandlerAdapter.get();
        childObject.mUserDetailsStore = (UserDetailsStore)userDetailsStoreAdapter.get();
    }

}
