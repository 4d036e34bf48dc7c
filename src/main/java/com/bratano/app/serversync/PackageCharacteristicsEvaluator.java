package com.bratano.app.serversync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.bratano.SyncMode;
import com.bratano.app.R;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.SyncGroupStore;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.agreements.PackageUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * This class analyzes aspects of a package to determine if it should be applied to a certain Sync
 * mode, or if it is eligible to be moved on to the subsequent Sync step.
 */
public class PackageCharacteristicsEvaluator {

  @Inject DatabaseHelper mDatabaseHelper;

  private final Context context;

  private final SyncGroupStore syncGroupStore;

  public PackageCharacteristicsEvaluator(Context context) {
    DeathstarApplication app = (DeathstarApplication) context.getApplicationContext();
    // Injection must come first, because the lines below read mDatabaseHelper.
    app.getObjectGraph().inject(this);

    this.context = context;
    this.syncGroupStore = mDatabaseHelper.getSyncGroupStore();

    // This is a snapshot of the activities handling HOME, taken at construction. It goes stale
    // when launchers are installed or removed, until refreshLauncherActivities is called.
    Intent main = new Intent(Intent.ACTION_MAIN);
    main.addCategory(Intent.CATEGORY_HOME);
    List<ResolveInfo> res = this.context.getPackageManager()
        .queryIntentActivityOptions(null, null, main, 0);
    launcherActivities = res;
  }

  /**
   * This implies that this packages is installed in the system
   */
  boolean isSyncable(String packageName) {
    // Short-circuits in this order, so the store checks run only for packages that are installed,
    // have a launch intent and are not excluded.
    return isInstalledAndSyncable(packageName)
        && isInSyncGroup(packageName)
        && syncGroupStore.isWhitelisted(packageName)
        && !syncGroupStore.isSyncEnabled(packageName);
  }

  public boolean isInstalledAndSyncable(String packageName) {
    return isNotNextbitPackage(packageName)
        && PackageUtils.hasLaunchIntent(this.context, packageName);
  }

  public boolean isNotNextbitPackage(String packageName) {
    // Matches "com.bratano" exactly or followed by a dot, so "com.nextbitx" is not excluded.
    // Launcher packages are excluded too.
    return !(packageName.equals("com.bratano") || packageName.startsWith("com.bratano.")
        || isLauncherPackage(packageName));
  }

  /**
   * Activities that handle the HOME intent, used to detect launcher packages.
   */
  private List<ResolveInfo> launcherActivities;

  public boolean isLauncherPackage(String packageName) {
    // A null list means no package counts as a launcher.
    if (launcherActivities != null)
    {
      for (ResolveInfo launcher : launcherActivities)
      {
        if (launcher.activityInfo.packageName.equals(packageName))
        {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isSyncEligible(String packageName) {
    return isSyncable(packageName);
  }

  public boolean isInSyncGroup(String packageName) {
    return syncGroupStore.isSyncOn(packageName);
  }

  public SyncMode getSyncMode() {
    // Without the unlock flag, only whitelisted apps sync.
    SharedPreferences prefs = context.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
    boolean isAppTestingUnlocked = prefs.getBoolean(
        context.getString(R.string.pref_key_app_testing_mode_unlocked), false);

    SyncMode syncMode = SyncMode.SYNC_WHITELISTED_APPS_ONLY;
    if (isAppTestingUnlocked) {
      syncMode = SyncMode.SYNC_ALL_NON_BLACKLISTED_APPS;
    }
    return syncMode;
  }
  
  public void refreshLauncherActivities() {
	    Intent main = new Intent(Intent.ACTION_MAIN);
	    main.addCategory(Intent.CATEGORY_HOME);
	    List<ResolveInfo> res = this.context.getPackageManager()
	        .queryIntentActivityOptions(null, null, main, 0);
	    launcherActivities = res;	  
  }
}
