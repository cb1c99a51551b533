/*
 * Both methods look up this app's own PackageInfo; if the lookup throws NameNotFoundException, the
 * name falls back to an empty string and the code to 0.
 */
package com.dortavio.construction_AP.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version of the installed package, as the manifest sets it.
 */
public class CMSUtils {

    public static String getVersionName(Context context) {
        try {
            // versionName can itself be null when the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
