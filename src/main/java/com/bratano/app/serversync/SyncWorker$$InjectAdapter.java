/*
 * Connects SyncWorker's eight injected fields to the dependency graph for the Dagger runtime.
 * attach fetches one binding per dependency from the Linker by fully qualified class name.
 * getDependencies lists them all as members-injection dependencies. injectMembers copies each
 * binding's get() result into the matching field of a SyncWorker; SyncWorker's constructor
 * triggers this through the application's object graph. The binding fields are usable only after
 * attach has run.
 */
package com.bratano.app.serversync;

import com.bratano.app.data.ProgressStore;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.NotificationIconManager;
import com.bratano.app.sync.SignInHandler;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * A {@link Binding} implementation for
 * {@code com.bratano.app.serversync.SyncWorker}.
 *
 */
public final class SyncWorker$$InjectAdapter extends Binding<SyncWorker>
    implements MembersInjector<SyncWorker> {
  /**
   * One binding per injected SyncWorker field, null until attach assigns it.
   */
  private Binding<FirstSyncPref> firstSyncPrefBinding;
  private Binding<MetricsTracker> metricsTrackerBinding;
  private Binding<NetworkMonitor> networkMonitorBinding;
  private Binding<NotificationIconManager> notificationIconManagerBinding;
  private Binding<ProgressStore> progressStoreBinding;
  private Binding<SignInHandler> signInHandlerBinding;
  private Binding<SyncClientFactory> syncClientFactoryBinding;
  private Binding<SyncManager> syncManagerBinding;

  public SyncWorker$$InjectAdapter() {
    // There is no provide key, so this binding only injects members into a SyncWorker built
    // elsewhere. SyncWorker itself is constructed with a Context and a set of sync ids.
    super(null, "members/com.bratano.app.serversync.SyncWorker", NOT_SINGLETON, SyncWorker.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names; SyncWorker.class is recorded as the requester, and
    // this adapter's class loader is used for the lookup.
    firstSyncPrefBinding = (Binding<FirstSyncPref>) linker.requestBinding("com.bratano.app.serversync.FirstSyncPref", SyncWorker.class, getClass().getClassLoader());
    metricsTrackerBinding = (Binding<MetricsTracker>) linker.requestBinding("com.bratano.app.sync.MetricsTracker", SyncWorker.class, getClass().getClassLoader());
    networkMonitorBinding = (Binding<NetworkMonitor>) linker.requestBinding("com.bratano.app.sync.NetworkMonitor", SyncWorker.class, getClass().getClassLoader());
    notificationIconManagerBinding = (Binding<NotificationIconManager>) linker.requestBinding("com.bratano.app.sync.NotificationIconManager", SyncWorker.class, getClass().getClassLoader());
    progressStoreBinding = (Binding<ProgressStore>) linker.requestBinding("com.bratano.app.data.ProgressStore", SyncWorker.class, getClass().getClassLoader());
    signInHandlerBinding = (Binding<SignInHandler>) linker.requestBinding("com.bratano.app.sync.SignInHandler", SyncWorker.class, getClass().getClassLoader());
    syncClientFactoryBinding = (Binding<SyncClientFactory>) linker.requestBinding("com.bratano.app.serversync.SyncClientFactory", SyncWorker.class, getClass().getClassLoader());
    syncManagerBinding = (Binding<SyncManager>) linker.requestBinding("com.bratano.app.serversync.SyncManager", SyncWorker.class, getClass().getClassLoader());
  }

  /**
   * All eight bindings are members-injection dependencies. getBindings stays empty because nothing
   * is injected through a constructor.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(firstSyncPrefBinding);
    injectMembersBindings.add(metricsTrackerBinding);
    injectMembersBindings.add(networkMonitorBinding);
    injectMembersBindings.add(notificationIconManagerBinding);
    injectMembersBindings.add(progressStoreBinding);
    injectMembersBindings.add(signInHandlerBinding);
    injectMembersBindings.add(syncClientFactoryBinding);
    injectMembersBindings.add(syncManagerBinding);
  }

  @Override
  public void injectMembers(SyncWorker object) {
    object.mFirstSyncPref = firstSyncPrefBinding.get();
    object.mMetricsTracker = metricsTrackerBinding.get();
    object.mNetworkMonitor = networkMonitorBinding.get();
    object.mNotificationIconManager = notificationIconManagerBinding.get();
    object.mProgressStore = progressStoreBinding.get();
    object.mSignInHandler = signInHandlerBinding.get();
    object.mSyncClientFactory = syncClientFactoryBinding.get();
    object.mSyncManager = syncManagerBinding.get();
  }

}
