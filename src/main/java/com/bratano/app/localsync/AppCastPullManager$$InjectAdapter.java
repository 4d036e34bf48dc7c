/*
 * Dagger members-injection binding that sets the mDatabaseHelper field of an existing
 * AppCastPullManager. The linker must call attach first, which resolves the DatabaseHelper
 * binding. injectMembers then reads from that binding, and getDependencies reports it so the graph
 * links it before any injection.
 */
package com.bratano.app.localsync;

import com.bratano.app.data.DatabaseHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the fields of AppCastPullManager instances.
 */
public final class AppCastPullManager$$InjectAdapter extends Binding<AppCastPullManager>
        implements MembersInjector<AppCastPullManager> {
  private Binding<DatabaseHelper> databaseHelper;

  public AppCastPullManager$$InjectAdapter() {
    super(null, "members/com.bratano.app.localsync.AppCastPullManager", NOT_SINGLETON, AppCastPullManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    databaseHelper = (Binding<DatabaseHelper>) linker.requestBinding("com.bratano.app.data.DatabaseHelper", AppCastPullManager.class, getClass().getClassLoader());
  }

  @Override
  public void injectMembers(AppCastPullManager object) {
    // If attach has not run, databaseHelper is still null and this line throws
    // NullPointerException.
    object.mDatabaseHelper = databaseHelper.get();
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(databaseHelper);
  }
}
