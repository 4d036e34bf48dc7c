/*
 * Builds the app's shared objects for the Dagger 1 graph. Each @Provides @Singleton method creates
 * one object, and all but two of them pass the stored Context to its constructor. The module
 * adapter registers a binding per method that calls back into this instance, and the graph keeps
 * the first result of each.
 */
package com.bratano.app;

import android.content.Context;

import com.bratano.app.apis.NextbitManager;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.ActionBarPropertiesUtil;
import com.bratano.app.deathstar.CyanogenAuthUtil;
import com.bratano.app.deathstar.UserAgreements;
import com.bratano.app.localsync.AppCastPullManager;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.localsync.UserPrefSyncManager;
import com.bratano.app.security.Crypto;
import com.bratano.app.serversync.FirstSyncPref;
import com.bratano.app.serversync.PackageCharacteristicsEvaluator;
import com.bratano.app.serversync.SyncClientFactory;
import com.bratano.app.serversync.SyncManager;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.NotificationIconManager;
import com.bratano.app.sync.SignInHandler;
import com.bratano.app.utils.MediaPlayerHelper;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class InjectorModule { 
  /**
   * Set only by the one-argument constructor; every provider except provideConfigConstants and
   * providesMediaPlayerHelper uses it, so those others need a module built with a Context.
   */
  private Context context;

  /**
   * Leaves context null; the module adapter's newModule uses this constructor.
   */
  public InjectorModule() {
  }

  public InjectorModule(Context context) {
    this.context = context;
  }

  @Provides
  @Singleton NetworkMonitor provideNetworkMonitor() {
    return new NetworkMonitor(context);
  }

  /**
   * Returns the application-level Context derived from the stored one, so a module given an
   * Activity still provides the application Context.
   */
  @Provides
  @Singleton Context provideApplicationContext() {
    return context.getApplicationContext();
  }

  /**
   * Needs no Context, so it works on a module built with the no-argument constructor.
   */
  @Provides
  @Singleton ConfigConstants provideConfigConstants() {
    return new ConfigConstants();
  }

  @Provides
  @Singleton NextbitManager provideNextbitManager() {
    return new NextbitManager(context);
  }

  @Provides
  @Singleton DeviceManager provideDeviceManager() {
      return new DeviceManager(context);
  }

  @Provides
  @Singleton UserDetailsStore provideUserAuthStore() {
      return new UserDetailsStore(context);
  }

  @Provides
  @Singleton ProgressStore provideProgressStore() {
      return new ProgressStore(context);
  }

  @Provides
  @Singleton DatabaseHelper provideDatabaseHelper() {
      return new DatabaseHelper(context);
  }

  @Provides
  @Singleton SyncClientFactory provideSyncClientFactory() {
      return new SyncClientFactory(context);
  }

  @Provides
  @Singleton SyncManager provideSyncManager() {
      return new SyncManager(context);
  }

  @Provides
  @Singleton 
  SignInHandler provideSignInHandler() {
      return new SignInHandler(context);
  }

  @Provides
  @Singleton
  Crypto provideCrypto() {
      return new Crypto(context);
  }

  @Provides
  @Singleton
  DataDeleter provideDataDeleter() {
      return new DataDeleter(context);
  }

  @Provides
  @Singleton
  PackageCharacteristicsEvaluator providePackageCharacteristicsEvaluator() {
      return new PackageCharacteristicsEvaluator(context);
  }

  @Provides
  @Singleton
  NotificationIconManager provideNotificationIconManager() {
      return new NotificationIconManager(context);
  }

  @Provides
  @Singleton
  CyanogenAuthUtil provideCyanogenAuthUtil() {
      return new CyanogenAuthUtil(context);
  }

  @Provides
  @Singleton
  ActionBarPropertiesUtil provideActionBarPropertiesUtil() {
    return new ActionBarPropertiesUtil(context);
  }

    @Provides
    @Singleton
    UserAgreements provideUserAgreements() {
        return new UserAgreements(context);
    }

    @Provides
    @Singleton
    UserPrefSyncManager provideUserPrefSyncManager() {
        return new UserPrefSyncManager(context);
    }

    @Provides
    @Singleton
    AppCastPullManager provideAppCastPullManager() {
        return new AppCastPullManager(context);
    }

    /**
     * Needs no Context either; it uses the default MediaPlayerHelper constructor.
     */
    @Provides
    @Singleton
    MediaPlayerHelper providesMediaPlayerHelper() { return new MediaPlayerHelper();}

    @Provides
    @Singleton
    MetricsTracker provideMetricsTracker() {
        return new MetricsTracker(context);
    }

    @Provides
    @Singleton
    FirstSyncPref provideFirstSyncPref() {
        return new FirstSyncPref(context);
    }
}
