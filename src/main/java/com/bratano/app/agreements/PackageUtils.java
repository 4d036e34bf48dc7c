/*
 * Static helpers that query the context's PackageManager for a package named by string. A missing
 * package becomes a sentinel instead of an exception: -1 for the version code, null for names,
 * labels, icons, paths, info and signatures, and false for the boolean checks. Most methods repeat
 * a getPackageInfo lookup with different flags. getSourceDir reuses getPackageInfo, and
 * getIconBytes builds on getIcon.
 */
package com.bratano.app.agreements;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class PackageUtils {

    public static int getVersionCode(Context context, String packageName) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NextbitApp.PackageManagerUtils", "Package not present: " + packageName);
            // -1 marks a missing package, so callers must check for it before comparing version
            // codes.
            versionCode = -1;
        }
        return versionCode;
    }
    
    public static String getVersionName(Context context, String packageName) {
    	String versionName;
    	try {
    		versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.e("NextbitApp.PackageManagerUtils", "Package not present: " + packageName);
    		versionName = null;
    	}
    	return versionName;
    }
    
    public static String getInstallerPackageName(Context context, String packageName) {
    	String installerPackageName = null;
    	PackageManager manager = context.getPackageManager();
		try {
			// Only IllegalArgumentException is caught, which this call throws for an unknown
			// package; null can also come back for an installed package with no recorded
			// installer.
			installerPackageName = manager.getInstallerPackageName(packageName);
		} catch (IllegalArgumentException e) {
			Log.e("NextbitApp.PackageManagerUtils",
					"Parcel exception when making call to Package Manager");
		}
		return installerPackageName;
    }

    public static boolean hasLaunchIntent(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // null both when the package has no launcher activity and when it is not installed, so
        // both cases give false.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        return intent != null;
    }
    
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
         // GET_ACTIVITIES asks for activity details that are thrown away; only whether the lookup
         // throws decides the result.
         packageManager.getPackageInfo(packageName,
                   PackageManager.GET_ACTIVITIES);
         installed = true;
        } catch (PackageManager.NameNotFoundException e) {
         installed = false;
       }
        return installed;
    }

    public static boolean hasApplicationInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // The same presence test as isPackageInstalled, made through getApplicationInfo with
            // no flags.
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppLabel(Context context, String packageName) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NextbitApp.PackageManagerUtils", "Package not present: " + packageName);
            return null;
        }
        // loadLabel falls back to the package name when the app declares no label.
        return pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
    }
    
    public static byte[] getIconBytes(Context context, String packageName) {
    	Bitmap icon = getIcon(context, packageName);
    	byte[] iconBytes = null;
    	if (icon != null) {
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		// PNG is lossless, so the quality argument of 100 has no effect on the output.
    		icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
    		iconBytes = baos.toByteArray();
    	}
    	return iconBytes;
    }

    public static Bitmap getIcon(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            Drawable icon = info.applicationInfo
                    .loadIcon(context.getPackageManager());
            // An icon that is not a BitmapDrawable, such as a vector drawable, gives null like a
            // missing package but without a log entry.
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NextbitApp.PackageManagerUtils",
                    "could not find icon for package " + packageName, e);
        }
        return null;
    }

    public static String getSourceDir(Context context, String packageName) {
        PackageInfo pInfo = getPackageInfo(context, packageName, 0);
        // null from getPackageInfo means the package is not installed, and that case is passed on
        // as a null path.
        return pInfo != null ? pInfo.applicationInfo.sourceDir : null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            // package is not installed
        }
        // null here means the package is not installed; the exception is swallowed without
        // logging.
        return pInfo;
    }
    
    public static Signature[] getSignatures(Context context, String packageName) {
    	Signature[] signatures = null;
    	try {
    		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
    				PackageManager.GET_SIGNATURES);
    		signatures = packageInfo.signatures;
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.e("NextbitApp.PackageManagerUtils", "Unable to find uid from package name", e);
    		return null;
    	}
    	return signatures;
    }
    
    public static boolean isApplicationDisabled(Context ctx, String packageName) {
    	try {
    		int state = ctx.getPackageManager().getApplicationEnabledSetting(packageName);
    		// Both the app-level and the user-level disabled states count; the default, enabled
    		// and disabled-until-used states give false, as does an unknown package, which throws
    		// IllegalArgumentException.
    		return (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
    				state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
    	} catch (IllegalArgumentException e) {
    	}
    	return false;
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        // Flags of 0 request only basic info for each package.
        return context.getPackageManager().getInstalledPackages(0);
    }

}
