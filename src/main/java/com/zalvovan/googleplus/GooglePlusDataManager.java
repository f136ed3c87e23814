/*
 * Stores one string, the plug-in version, in a private preferences file; getVersion gives an empty
 * string until setVersion has been called.
 */
package com.zalvovan.googleplus;

import android.content.Context;

/**
 * The plug-in version last seen on this device.
 */
class GooglePlusDataManager {
    private static final String PREF_FILE = "zalvovan.googleplus";
    private static final String VERSION = "version";

    static String getVersion(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(VERSION, "");
    }

    static void setVersion(Context context, String version) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putString(VERSION, version).commit();
    }
}
