/*
 * Keeps device-local flags in one private preferences file: one mapped flag per Google ID and a
 * single auto-sign-in flag, both reading false until saved.
 */
package com.zalvovan.googleplus;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which Google IDs the server has mapped, and whether auto sign-in has been set up, on this
 * device.
 */
class GoogleMappingDataManager {
    private static final String PREF_FILE = "zalvovan.googleplus.mapping";
    private static final String AUTO_SIGN_CHECK = "autoSignCheck";

    static void saveMapping(Context context, String googleID) {
        // The key is "mapped." plus the ID, so loadMapping finds it only with the same ID; commit
        // writes synchronously on the calling thread.
        preferences(context).edit().putBoolean("mapped." + googleID, true).commit();
    }

    static boolean loadMapping(Context context, String gamerId) {
        return preferences(context).getBoolean("mapped." + gamerId, false);
    }

    static void saveAutoSignCheck(Context context) {
        preferences(context).edit().putBoolean(AUTO_SIGN_CHECK, true).commit();
    }

    static boolean loadAutoSignCheck(Context context) {
        return preferences(context).getBoolean(AUTO_SIGN_CHECK, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
}
