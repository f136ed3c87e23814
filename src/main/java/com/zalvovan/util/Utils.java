/*
 * Small static helpers over the app's package: class lookup, manifest meta-data, resource ids by
 * name, the device's Android ID and dp-to-pixel rounding.
 */
package com.zalvovan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

public class Utils {
    public static boolean containsClass(String className) {
        try {
            // Passing false loads the class without running its static initializers.
            Class.forName(className, false, Utils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The manifest meta-data value as text, or null when absent.
     */
    public static String getMetaDataString(Context context, String key) {
        Object value = getMetaData(context).get(key);
        // Any stored type becomes text, e.g. an integer meta-data value 5 becomes "5".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The manifest meta-data integer, or 0 when absent.
     */
    public static int getMetaDataInteger(Context context, String key) {
        // A value stored under the key as another type, such as text, also yields 0.
        return getMetaData(context).getInt(key, 0);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Missing meta-data or a failed lookup gives an empty bundle, so both getters see an
        // absent key rather than null.
        return new Bundle();
    }

    /**
     * The resource's id by type and name, or 0 when not found.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int dpToPixel(float dp, Context context) {
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
