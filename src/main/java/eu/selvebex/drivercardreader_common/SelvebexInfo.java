package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Version of the app and of Android, as sent to the server and shown in mails and PDF footers.
 */
public abstract class SelvebexInfo {
    private static final String PACKAGE_PRO = "eu.selvebex.drivercardreader_noad";

    /** Android release and API level, e.g. "Android 14 (API 34)". */
    public static String getApiName() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** versionName of this app, "" if the package manager does not know it. */
    public static String getVersionName(Context context) {
        try {
            String versionName = ToolPackageManager.SafeGetPackageInfo(context, context.getPackageName()).versionName;
            return (versionName != null) ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** App version and Android version, e.g. "1.0 / Android 14 (API 34)". */
    public static String getVersionApiInfo(Context context) {
        return getVersionName(context) + " / " + getApiName();
    }

    /** True when the PRO edition is installed on the device. */
    public static boolean isProVersionInstalled(Context context) {
        try {
            ToolPackageManager.SafeGetPackageInfo(context, PACKAGE_PRO);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
} // +SelvebexInfo
