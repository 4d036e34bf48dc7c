package com.bratano.app.data;

import com.bratano.app.serversync.FirstSyncPref;

import java.util.Set;

/**
 * Fills SyncGroupStore.mFirstSyncPref. If that field's type is moved or renamed, the key string
 * here must change too.
 */
public final class SyncGroupStore$$InjectAdapter extends dagger.a.d implements dagger.b_2 {
  private dagger.a.d firstSyncPrefBinding;

  @Override
  public void a(Object object) {
    injectFields((SyncGroupStore) object);
  }

  public SyncGroupStore$$InjectAdapter() {
    super(null, "members/com.bratano.app.data.SyncGroupStore", false, SyncGroupStore.class);
  }

  @Override
  public void a(dagger.a.o linker) {
    firstSyncPrefBinding = linker.a("com.bratano.app.serversync.FirstSyncPref", SyncGroupStore.class, getClass().getClassLoader());
  }

  @Override
  public void a(Set keys, Set dependencies) {
    dependencies.add(firstSyncPrefBinding);
  }

  public void injectFields(SyncGroupStore object) {
    object.mFirstSyncPref = (FirstSyncPref) firstSyncPrefBinding.b();
  }
}
