/*
 * Dagger binding for SettingsActivity. attach looks up the MetricsTracker binding and
 * getDependencies reports it. injectMembers stores its value in mMetricsTracker, and get builds a
 * new activity and injects it. The activity itself calls the graph's inject in onCreate on the
 * instance Android created.
 */
package com.bratano.app.deathstar;

import com.bratano.app.sync.MetricsTracker;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;
import javax.inject.Provider;

/**
 * Dagger binding that creates SettingsActivity and injects its fields.
 */
public final class SettingsActivity$$InjectAdapter
    extends Binding<SettingsActivity>
    implements MembersInjector<SettingsActivity>, Provider<SettingsActivity>
{

    private Binding metricsTrackerAdapter;

    public SettingsActivity$$InjectAdapter(

       )
    {
        // The provide key lets the graph create the activity, and false means each get builds a
        // new instance.
        super("com.bratano.app.deathstar.SettingsActivity", "members/com.bratano.app.deathstar.SettingsActivity", false, SettingsActivity.class);
    }

    @Override
    public void attach(Linker linker)
    {
        metricsTrackerAdapter = linker.requestBinding("com.bratano.app.sync.MetricsTracker", SettingsActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> dependency)
    {
        dependency.add(metricsTrackerAdapter);
    }

    @Override
    public SettingsActivity get()
    {
        SettingsActivity activity = new SettingsActivity();
        injectMembers(activity);
        return activity;
    }

    @Override
    public void injectMembers(SettingsActivity childObject)
    {
        // attach must have run, or the adapter field is still null.
        childObject.mMetricsTracker = (MetricsTracker)metricsTrackerAdapter.get();
    }

}
