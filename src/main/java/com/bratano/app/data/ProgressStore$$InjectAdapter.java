package com.bratano.app.data;

import java.util.Set;

/**
 * Fills ProgressStore.mDatabaseHelper. The key string and the cast must match that field's type,
 * and the field must stay non-private.
 */
public final class ProgressStore$$InjectAdapter extends dagger.a.d implements dagger.b_2 {
  private dagger.a.d databaseHelperBinding;

  @Override
  public void a(Object object) {
    injectFields((ProgressStore) object);
  }

  public ProgressStore$$InjectAdapter() {
    super(null, "members/com.bratano.app.data.ProgressStore", false, ProgressStore.class);
  }

  @Override
  public void a(dagger.a.o linker) {
    databaseHelperBinding = linker.a("com.bratano.app.data.DatabaseHelper", ProgressStore.class, getClass().getClassLoader());
  }

  @Override
  public void a(Set keys, Set dependencies) {
    dependencies.add(databaseHelperBinding);
  }

  public void injectFields(ProgressStore object) {
    object.mDatabaseHelper = (DatabaseHelper) databaseHelperBinding.b();
  }
}
