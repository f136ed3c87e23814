/*
 * Reads and writes the notice values in one private preferences file, each under a fixed key or
 * under a fixed prefix followed by a player ID or notice URL. Writes use apply, so they reach disk
 * asynchronously while later reads already see them.
 */
package com.zalvovan.uiview.notice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The notice plug-in's stored values: the sign-in count per player, the plug-in version and the
 * "not today" date per notice URL.
 */
public class NoticeDataManager {
    private static final String FILE_NAME = "ZalvovanS.Notice";
    private static final String KEY_SKIP_COUNT = "skipCount.";
    private static final String KEY_VERSION = "version";
    private static final String KEY_TRANSACTIONS = "transactions.";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when nothing was stored for the player; a null player ID is concatenated as the
     * text "null" and so gets a key of its own.
     */
    public static long getSkipCount(Context context, String playerID) {
        return getPreferences(context).getLong(KEY_SKIP_COUNT + playerID, 0);
    }

    public static void setSkipCount(Context context, String playerID, long count) {
        getPreferences(context).edit().putLong(KEY_SKIP_COUNT + playerID, count).apply();
    }

    public static String getVersion(Context context) {
        return getPreferences(context).getString(KEY_VERSION, "");
    }

    public static void setVersion(Context context, String version) {
        getPreferences(context).edit().putString(KEY_VERSION, version).apply();
    }

    /**
     * Returns an empty string when nothing is stored under the key; NoticeDialog stores the "not
     * today" day here with the notice URL as key.
     */
    public static String loadTransactions(Context context, String key) {
        return getPreferences(context).getString(KEY_TRANSACTIONS + key, "");
    }

    public static void saveTransactions(Context context, String key, String value) {
        getPreferences(context).edit().putString(KEY_TRANSACTIONS + key, value).apply();
    }
}
