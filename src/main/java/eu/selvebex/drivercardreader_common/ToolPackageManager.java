/*
 * Wraps three PackageManager lookups so callers need not check the API level. On API 33 (TIRAMISU)
 * and later, each lookup uses the flags-object overload. Below that, a matching Deprecated method
 * calls the int-flag overload with deprecation warnings suppressed.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public abstract class ToolPackageManager {
    //getPackageInfo
    static public PackageInfo SafeGetPackageInfo(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // Passes GET_ACTIVITIES on API 33 and later but flags 0 before, so activities are
        // requested only on newer systems. An unknown package throws NameNotFoundException on both
        // paths.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_ACTIVITIES));
        }
        return SafeGetPackageInfoDeprecated(context, packageName);
    }

    @SuppressWarnings("deprecation")
    static public PackageInfo SafeGetPackageInfoDeprecated(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0);
    }

    //queryIntentActivities
    static public List SafeQueryIntentActivities(Context context, Intent intent)
    {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category; the older
        // path passes 0 and applies no such filter.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            return context.getPackageManager().queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
        }
        return SafeQueryIntentActivitiesDeprecated(context, intent);
    }

    @SuppressWarnings("deprecation")
    static public List SafeQueryIntentActivitiesDeprecated(Context context, Intent intent)
    {
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    //getInstalledPackages
    static public List SafeGetInstalledPackages(Context context)
    {
        // Returns a raw List of PackageInfo, with activities requested only on API 33 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            return context.getPackageManager().getInstalledPackages(PackageManager.PackageInfoFlags.of(PackageManager.GET_ACTIVITIES));
        }
        return SafeGetInstalledPackagesDeprecated(context);
    }

    @SuppressWarnings("deprecation")
    static public List SafeGetInstalledPackagesDeprecated(Context context)
    {
        return context.getPackageManager().getInstalledPackages(0);
    }
} // +ToolPackageManager
