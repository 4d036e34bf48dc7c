/*
 * Dagger members injector for SyncGroupStore. attach requests the FirstSyncPref binding by its
 * class-name key, getDependencies reports it, and injectFields sets the store's non-private
 * mFirstSyncPref from it. attach must come before injectFields, since the binding field starts
 * null.
 */
package com.bratano.app.data;

import com.bratano.app.serversync.FirstSyncPref;

import java.util.Set;

public final class SyncGroupStore$$InjectAdapter extends dagger.internal.Binding implements dagger.MembersInjector {
  private dagger.internal.Binding firstSyncPrefBinding;

  @Override
  public void injectMembers(Object object) {
    injectFields((SyncGroupStore) object);
  }

  public SyncGroupStore$$InjectAdapter() {
    super(null, "members/com.bratano.app.data.SyncGroupStore", false, SyncGroupStore.class);
  }

  @Override
  public void attach(dagger.internal.Linker linker) {
    firstSyncPrefBinding = linker.requestBinding("com.bratano.app.serversync.FirstSyncPref", SyncGroupStore.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set keys, Set dependencies) {
    dependencies.add(firstSyncPrefBinding);
  }

  public void injectFields(SyncGroupStore object) {
    object.mFirstSyncPref = (FirstSyncPref) firstSyncPrefBinding.get();
  }
}
