/*
 * Describes InjectorModule to the Dagger 1 runtime: which classes its graph may inject, and which
 * bindings it contributes. The constructor passes fixed settings to ModuleAdapter. newModule
 * creates a module instance, and getBindings registers one provider binding per provider method,
 * each wrapping that module instance. The graph then resolves each request by its string key.
 */
package com.bratano.app;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * Module adapter for {@link InjectorModule}: lists the injectable types and
 * registers the module's provider bindings.
 */
public final class InjectorModule$$ModuleAdapter extends ModuleAdapter<InjectorModule> {
  /**
   * Each key is "members/" plus a fully qualified class name, naming a class whose injected
   * members this module's graph must be able to satisfy; nested classes use the $ form, as in
   * MantleManager$Model.
   */
  private static final String[] INJECTS = {
      "members/com.bratano.app.serversync.AccountEncryptionHandler",
      "members/com.bratano.app.deathstar.ActionBarPropertiesUtil",
      "members/com.bratano.app.localsync.AppCastPullManager",
      "members/com.bratano.app.service.AppCastService",
      "members/com.bratano.app.deathstar.adapters.AppListAdapter",
      "members/com.bratano.app.deathstar.adapters.AppListUpdater",
      "members/com.bratano.app.sync.ApplicationInfoHandler",
      "members/com.bratano.app.serversync.AuthorizationHandler",
      "members/com.bratano.app.service.BluetoothConnections",
      "members/com.bratano.app.ui.ConflictActivity",
      "members/com.bratano.app.serversync.CoordinatorService",
      "members/com.bratano.app.security.Crypto",
      "members/com.bratano.app.data.DataDeleter",
      "members/com.bratano.app.localsync.DeviceManager",
      "members/com.bratano.app.serversync.DownloadHandler",
      "members/com.bratano.app.serversync.FirstStageBooter",
      "members/com.bratano.app.serversync.GcmRegistrationHandler",
      "members/com.bratano.app.ui.InAppcastingActivity",
      "members/com.bratano.app.serversync.KeyValueHandler",
      "members/com.bratano.app.serversync.LoginRegistrationHandler",
      "members/com.bratano.app.deathstar.LogoutPreference",
      "members/com.bratano.app.deathstar.MainActivity",
      "members/com.bratano.app.deathstar.MantleManager",
      "members/com.bratano.app.deathstar.MantleManager$Model",
      "members/com.bratano.app.sync.MetricsTracker",
      "members/com.bratano.app.service.NotificationHandlerService",
      "members/com.bratano.app.sync.NotificationIconManager",
      "members/com.bratano.app.serversync.PackageCharacteristicsEvaluator",
      "members/com.bratano.app.data.ProgressStore",
      "members/com.bratano.app.serversync.RegistrationHandler",
      "members/com.bratano.app.deathstar.SettingsActivity",
      "members/com.bratano.app.deathstar.SettingsFragment",
      "members/com.bratano.app.sync.SignInHandler",
      "members/com.bratano.app.deathstar.SyncFeedAdapter",
      "members/com.bratano.app.deathstar.SyncFeedFragment",
      "members/com.bratano.app.deathstar.SyncGroupRowsFetcher",
      "members/com.bratano.app.data.SyncGroupStore",
      "members/com.bratano.app.serversync.SyncWorker",
      "members/com.bratano.app.deathstar.tutorial.TutorialActivity",
      "members/com.bratano.app.deathstar.data.UpdateActionBarTask",
      "members/com.bratano.app.serversync.UploaderHandler",
      "members/com.bratano.app.deathstar.UserDeviceFragment",
      "members/com.bratano.app.localsync.UserPrefSyncManager",
  };

  /**
   * Empty: no class gets static-field injection from this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  /**
   * Empty: no other modules are included, so every binding this module adds comes from
   * getBindings.
   */
  private static final Class<?>[] INCLUDES = {
  };

  public InjectorModule$$ModuleAdapter() {
    // overrides false: these bindings do not replace others with the same key; complete true:
    // every dependency must be satisfiable without other modules; library false: these bindings
    // are not marked as optional library bindings.
    super(
        InjectorModule.class, 
        INJECTS, 
        STATIC_INJECTIONS, 
        false /*overrides*/, 
        INCLUDES, 
        true /*complete*/, 
        false /*library*/);
  }

  /**
   * Uses the no-argument constructor, so the module's context field is null;
   * provideApplicationContext dereferences that field, so it needs a module made with
   * InjectorModule(Context).
   */
  @Override public InjectorModule newModule() {
    return new InjectorModule();
  }

  /**
   * Registers 23 bindings, one per provider method in InjectorModule, each keyed by the fully
   * qualified name of the type it supplies. Renaming or moving a provided type means changing its
   * key here and in its binding's constructor, or lookups for it stop matching.
   */
  @Override public void getBindings(BindingsGroup map,
      InjectorModule module) {
    map.contributeProvidesBinding("com.bratano.app.sync.NetworkMonitor", new NetworkMonitorFactory(module));
    map.contributeProvidesBinding("android.content.Context", new ApplicationContextBinding(module));
    map.contributeProvidesBinding("com.bratano.app.ConfigConstants", new ConfigConstantsBinding(module));
    map.contributeProvidesBinding("com.bratano.app.apis.NextbitManager", new NextbitManagerFactory(module));
    map.contributeProvidesBinding("com.bratano.app.localsync.DeviceManager", new DeviceManagerFactory(module));
    // The key is the returned type UserDetailsStore, while the factory and module method carry the
    // UserAuthStore name.
    map.contributeProvidesBinding("com.bratano.app.data.UserDetailsStore", new UserAuthStoreFactory(module));
    map.contributeProvidesBinding("com.bratano.app.data.ProgressStore", new ProgressStoreFactory(module));
    map.contributeProvidesBinding("com.bratano.app.data.DatabaseHelper", new DatabaseHelperFactory(module));
    map.contributeProvidesBinding("com.bratano.app.serversync.SyncClientFactory", new SyncClientFactoryProvider(module));
    map.contributeProvidesBinding("com.bratano.app.serversync.SyncManager", new SyncManagerFactory(module));
    map.contributeProvidesBinding("com.bratano.app.sync.SignInHandler", new SignInHandlerFactory(module));
    map.contributeProvidesBinding("com.bratano.app.security.Crypto", new CryptoBinding(module));
    map.contributeProvidesBinding("com.bratano.app.data.DataDeleter", new DataDeleterFactory(module));
    map.contributeProvidesBinding("com.bratano.app.serversync.PackageCharacteristicsEvaluator", new PackageCharacteristicsEvaluatorFactory(module));
    map.contributeProvidesBinding("com.bratano.app.sync.NotificationIconManager", new NotificationIconManagerFactory(module));
    map.contributeProvidesBinding("com.bratano.app.deathstar.CyanogenAuthUtil", new CyanogenAuthUtilBinding(module));
    map.contributeProvidesBinding("com.bratano.app.deathstar.ActionBarPropertiesUtil", new ActionBarPropertiesUtilBinding(module));
    map.contributeProvidesBinding("com.bratano.app.deathstar.UserAgreements", new UserAgreementsFactory(module));
    map.contributeProvidesBinding("com.bratano.app.localsync.UserPrefSyncManager", new UserPrefSyncManagerFactory(module));
    map.contributeProvidesBinding("com.bratano.app.localsync.AppCastPullManager", new AppCastPullManagerBinding(module));
    map.contributeProvidesBinding("com.bratano.app.utils.MediaPlayerHelper", new MediaPlayerHelperFactory(module));
    map.contributeProvidesBinding("com.bratano.app.sync.MetricsTracker", new MetricsTrackerFactory(module));
    map.contributeProvidesBinding("com.bratano.app.serversync.FirstSyncPref", new FirstSyncPrefFactory(module));
  }
}
