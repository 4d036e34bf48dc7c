/*
 * Dagger members-injection binding for UploaderHandler. The linker first calls attach, which
 * resolves one binding per injected field; getDependencies then reports those eight as
 * members-injection dependencies so the graph can link them; injectMembers finally copies each
 * binding's value into the matching field of an existing UploaderHandler. attach must run before
 * injectMembers, since the adapter fields start out null.
 */
package com.bratano.app.serversync;

import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.NotificationIconManager;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * A {@code Binding<UploaderHandler>} which injects the members of {@link UploaderHandler}.
 */

public final class UploaderHandler$$InjectAdapter extends Binding<UploaderHandler>
    implements MembersInjector<UploaderHandler> {
  /**
   * Each holds the binding resolved for one injected field of UploaderHandler, keyed by the
   * dependency's fully qualified class name.
   */
  private Binding dataDeleterAdapter;
  private Binding databaseHelperAdapter;
  private Binding metricsTrackerAdapter;
  private Binding networkMonitorAdapter;
  private Binding notificationIconManagerAdapter;
  private Binding packageCharacEvalAdapter;
  private Binding syncManagerAdapter;
  private Binding userDetailsStoreAdapter;

  public UploaderHandler$$InjectAdapter() {
    // There is no provide key, only a members key, so this binding fills the fields of an instance
    // built elsewhere rather than creating one; it is not a singleton and names UploaderHandler as
    // the class that requires it.
    super(null, "members/com.bratano.app.serversync.UploaderHandler", false, UploaderHandler.class);
  }

  /**
   * Get dependent bindings.
   */
  @Override
  public void attach(Linker linker) {
    // Each dependency's binding is loaded with this adapter's class loader, and UploaderHandler is
    // passed as the class requesting it.
    dataDeleterAdapter = linker.requestBinding("com.bratano.app.data.DataDeleter", UploaderHandler.class, getClass().getClassLoader());
    databaseHelperAdapter = linker.requestBinding("com.bratano.app.data.DatabaseHelper", UploaderHandler.class, getClass().getClassLoader());
    metricsTrackerAdapter = linker.requestBinding("com.bratano.app.sync.MetricsTracker", UploaderHandler.class, getClass().getClassLoader());
    networkMonitorAdapter = linker.requestBinding("com.bratano.app.sync.NetworkMonitor", UploaderHandler.class, getClass().getClassLoader());
    notificationIconManagerAdapter = linker.requestBinding("com.bratano.app.sync.NotificationIconManager", UploaderHandler.class, getClass().getClassLoader());
    packageCharacEvalAdapter = linker.requestBinding("com.bratano.app.serversync.PackageCharacteristicsEvaluator", UploaderHandler.class, getClass().getClassLoader());
    syncManagerAdapter = linker.requestBinding("com.bratano.app.serversync.SyncManager", UploaderHandler.class, getClass().getClassLoader());
    userDetailsStoreAdapter = linker.requestBinding("com.bratano.app.data.UserDetailsStore", UploaderHandler.class, getClass().getClassLoader());
  }

  /**
   * Add non-provided @Inject members' dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> rsl, Set<Binding<?>> rol) {
    // Everything goes into the second set, the members-injection set, and nothing into the first,
    // because this binding only injects fields.
    rol.add(dataDeleterAdapter);
    rol.add(databaseHelperAdapter);
    rol.add(metricsTrackerAdapter);
    rol.add(networkMonitorAdapter);
    rol.add(notificationIconManagerAdapter);
    rol.add(packageCharacEvalAdapter);
    rol.add(syncManagerAdapter);
    rol.add(userDetailsStoreAdapter);
  }

  @Override
  public void injectMembers(UploaderHandler object) {
    // The casts rely on each binding producing the type its key names; a mismatch fails here with
    // ClassCastException.
    object.mDataDeleter = (DataDeleter)dataDeleterAdapter.get();
    object.mDatabaseHelper = (DatabaseHelper)databaseHelperAdapter.get();
    object.mMetricsTracker = (MetricsTracker)metricsTrackerAdapter.get();
    object.mNetworkMonitor = (NetworkMonitor)networkMonitorAdapter.get();
    object.mNotificationIconManager = (NotificationIconManager)notificationIconManagerAdapter.get();
    object.mPackageCharacEval = (PackageCharacteristicsEvaluator)packageCharacEvalAdapter.get();
    object.mSyncManager = (SyncManager)syncManagerAdapter.get();
    object.mUserDetailsStore = (UserDetailsStore)userDetailsStoreAdapter.get();
  }

}
