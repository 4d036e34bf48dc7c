/*
 * Dagger members injector for ProgressStore. attach looks up the DatabaseHelper binding,
 * getDependencies reports it, and injectFields writes the bound instance into the store's
 * non-private field. attach must run first, because the binding starts null.
 */
package com.bratano.app.data;

import java.util.Set;

public final class ProgressStore$$InjectAdapter extends dagger.internal.Binding implements dagger.MembersInjector {
  private dagger.internal.Binding databaseHelperBinding;

  @Override
  public void injectMembers(Object object) {
    injectFields((ProgressStore) object);
  }

  public ProgressStore$$InjectAdapter() {
    super(null, "members/com.bratano.app.data.ProgressStore", false, ProgressStore.class);
  }

  @Override
  public void attach(dagger.internal.Linker linker) {
    databaseHelperBinding = linker.requestBinding("com.bratano.app.data.DatabaseHelper", ProgressStore.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set keys, Set dependencies) {
    dependencies.add(databaseHelperBinding);
  }

  public void injectFields(ProgressStore object) {
    object.mDatabaseHelper = (DatabaseHelper) databaseHelperBinding.get();
  }
}
