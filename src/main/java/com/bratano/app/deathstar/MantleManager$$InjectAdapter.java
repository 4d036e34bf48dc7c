/*
 * Members-only Dagger binding for MantleManager. It looks up the NetworkMonitor binding, reports
 * it as a dependency and assigns its value to mNetworkMonitor. The null provide key means the
 * graph only injects an existing instance, which the MantleManager constructor does for itself.
 */
package com.bratano.app.deathstar;

import com.bratano.app.sync.NetworkMonitor;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * Dagger binding that injects the fields of MantleManager.
 */
public final class MantleManager$$InjectAdapter
    extends Binding<MantleManager>
    implements MembersInjector<MantleManager>
{

    private Binding networkMonitorAdapter;

    public MantleManager$$InjectAdapter(

       )
    {
        super(null, "members/com.bratano.app.deathstar.MantleManager", false, MantleManager.class);
    }

    @Override
    public void attach(Linker linker)
    {
        networkMonitorAdapter = linker.requestBinding("com.bratano.app.sync.NetworkMonitor", MantleManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> dependency)
    {
        dependency.add(networkMonitorAdapter);
    }

    @Override
    public void injectMembers(MantleManager childObject)
    {
        // attach must have run first, otherwise the adapter field is still null.
        childObject.mNetworkMonitor = (NetworkMonitor)networkMonitorAdapter.get();
    }

}
