/*
 * Reads this app's own package data from the PackageManager: version name and code from
 * PackageInfo, and the CHANNEL meta-data value from the manifest's ApplicationInfo. Lookup
 * failures fall back to an empty string or 0 instead of throwing.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.edu.pellazo.aicfe.goots.MyApplication;

/**
 * 应用版本、渠道信息
 */
public class AppInfoUtils {

    /**
     * Returns null when the package lookup fails, which each caller turns into its default.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * Reads MyApplication.appContext instead of taking a context, so that field must already be
     * set when this is called.
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo(MyApplication.appContext);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 渠道名(manifest meta-data CHANNEL)
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf is used because a meta-data value may be stored as a number or
            // boolean rather than a string.
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
