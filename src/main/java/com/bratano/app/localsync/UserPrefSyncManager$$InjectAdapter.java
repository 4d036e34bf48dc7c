/*
 * Dagger members-injection binding that sets the mDatabaseHelper field of an existing
 * UserPrefSyncManager. The linker must call attach first, which resolves the DatabaseHelper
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
 * Injects the fields of UserPrefSyncManager instances.
 */
public final class UserPrefSyncManager$$InjectAdapter extends Binding<UserPrefSyncManager>
        implements MembersInjector<UserPrefSyncManager> {
  private Binding<DatabaseHelper> databaseHelper;

  public UserPrefSyncManager$$InjectAdapter() {
    super(null, "members/com.bratano.app.localsync.UserPrefSyncManager", NOT_SINGLETON, UserPrefSyncManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    databaseHelper = (Binding<DatabaseHelper>) linker.requestBinding("com.bratano.app.data.DatabaseHelper", UserPrefSyncManager.class, getClass().getClassLoader());
  }

  @Override
  public void injectMembers(UserPrefSyncManager object) {
    // If attach has not run, databaseHelper is still null and this line throws
    // NullPointerException.
    object.mDatabaseHelper = databaseHelper.get();
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(databaseHelper);
  }
}
