/*
 * Members-only Dagger binding for MantleManager$Model. attach looks up the DatabaseHelper binding,
 * getDependencies reports it and injectMembers stores its value in mDatabaseHelper. With a null
 * provide key, the graph cannot build a model, so the model's constructor injects itself.
 */
package com.bratano.app.deathstar;

import com.bratano.app.data.DatabaseHelper;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * Dagger binding that injects the fields of MantleManager$Model.
 */
public final class MantleManager$Model$$InjectAdapter
    extends Binding<MantleManager$Model>
    implements MembersInjector<MantleManager$Model>
{

    private Binding databaseHelperAdapter;

    public MantleManager$Model$$InjectAdapter(

       )
    {
        super(null, "members/com.bratano.app.deathstar.MantleManager$Model", false, MantleManager$Model.class);
    }

    @Override
    public void attach(Linker linker)
    {
        databaseHelperAdapter = linker.requestBinding("com.bratano.app.data.DatabaseHelper", MantleManager$Model.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> dependency)
    {
        dependency.add(databaseHelperAdapter);
    }

    @Override
    public void injectMembers(MantleManager$Model childObject)
    {
        // attach must run before this, or the adapter field is null.
        childObject.mDatabaseHelper = (DatabaseHelper)databaseHelperAdapter.get();
    }

}
