/*
 * Dagger binding that creates NotificationHandlerService instances and fills their three @Inject
 * fields. attach() resolves the DatabaseHelper, MetricsTracker and NotificationIconManager
 * bindings by key through the linker, and getDependencies() reports them as members-injection
 * dependencies for graph checking. injectMembers() assigns each binding's current value, and get()
 * constructs with the no-argument constructor and then injects. The bindings are null until
 * attach() runs.
 */
package com.bratano.app.service;

import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NotificationIconManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<NotificationHandlerService>} implementation which satisfies JIT injections of NotificationHandlerService as well as
 * injections of parents of NotificationHandlerService.
 */
public final class NotificationHandlerService$$InjectAdapter extends Binding<NotificationHandlerService> implements MembersInjector<NotificationHandlerService>, Provider<NotificationHandlerService> {

  private Binding<DatabaseHelper> databaseHelperBinding;
  private Binding<MetricsTracker> metricsTrackerBinding;
  private Binding<NotificationIconManager> iconManagerBinding;

  public NotificationHandlerService$$InjectAdapter() {
    // Registered under both the class key and the "members/" key, and not as a singleton.
    super("com.bratano.app.service.NotificationHandlerService", "members/com.bratano.app.service.NotificationHandlerService", false, NotificationHandlerService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    databaseHelperBinding = (Binding<DatabaseHelper>) linker.requestBinding("com.bratano.app.data.DatabaseHelper", NotificationHandlerService.class, getClass().getClassLoader());
    metricsTrackerBinding = (Binding<MetricsTracker>) linker.requestBinding("com.bratano.app.sync.MetricsTracker", NotificationHandlerService.class, getClass().getClassLoader());
    iconManagerBinding = (Binding<NotificationIconManager>) linker.requestBinding("com.bratano.app.sync.NotificationIconManager", NotificationHandlerService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(databaseHelperBinding);
    injectMembersBindings.add(metricsTrackerBinding);
    injectMembersBindings.add(iconManagerBinding);
  }

  @Override
  public NotificationHandlerService get() {
    NotificationHandlerService result = new NotificationHandlerService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NotificationHandlerService object) {
    // The service calls objectGraph.inject(this) in onCreate, which reaches this method, because
    // the system constructs the service rather than Dagger.
    object.mDatabaseHelper = databaseHelperBinding.get();
    object.mMetricsTracker = metricsTrackerBinding.get();
    object.mNotificationIconManager = iconManagerBinding.get();
  }
}
