/*
 * Wraps one private SharedPreferences file per Config and caches the wrapper by file name, so
 * every with() call for the same name shares one instance and one backing file. Reads go through
 * the full value map and are turned into strings, then parsed, so the typed getters fall back to
 * their default on missing or unparsable data. The companion keeps a kit version string in a fixed
 * file. Daily "not show today" flags are stored as the current date string, and per-player skip
 * counts live under keys built from Config.skipCountKey.
 */
package com.zalvovan.uiview.internal.util

import android.content.Context
import android.content.SharedPreferences
import com.zalvovan.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class WebViewPreference private constructor(context: Context, private val config: Config) {

    /**
     * skipCountKey is optional; when it is null or empty, the skip count methods only log a
     * warning and return.
     */
    data class Config(val fileName: String, val skipCountKey : String? = null)

    companion object {
        private val TAG = WebViewPreference::class.java.name

        private const val FILE_NAME = "ZalvovanS.WebView"
        private const val KEY_VERSION = "ZalvovanS.WebViewVersion"

        /**
         * Produces an eight-digit year-month-day string in the default locale; the daily flags
         * compare against it, so they roll over at local midnight.
         */
        private fun getToday(): String {
            return SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        }

        fun saveKitVersion(context: Context, version: String) {
            with(context, Config(FILE_NAME)).apply {
                // An empty version removes the key, so getKitVersion falls back to "1.0.0" again.
                if (version.isEmpty()) {
                    remove(KEY_VERSION)
                } else {
                    put(KEY_VERSION, version)
                }
            }
        }

        fun getKitVersion(context: Context): String {
            return with(context, Config(FILE_NAME)).get(KEY_VERSION, "1.0.0")
        }

        private val instanceMap: HashMap<String, WebViewPreference> = HashMap()

        /**
         * The first Config seen for a file name is kept; a later call with the same name but a
         * different skipCountKey gets the cached instance with the old key.
         */
        fun with(context: Context, preferenceConfig: Config): WebViewPreference {
            if (instanceMap[preferenceConfig.fileName] == null) {
                instanceMap[preferenceConfig.fileName] = WebViewPreference(context, preferenceConfig)
            }
            return instanceMap[preferenceConfig.fileName]!!
        }
    }

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(config.fileName, Context.MODE_PRIVATE)

    fun get(key: String, defValue: String): String {
        // Reading from the full map instead of getString means a value stored with any type is
        // returned through toString; for example, a stored Int 5 comes back as "5".
        val value = preferences.all[key]
        return if (value != null) value.toString() else defValue
    }

    fun get(key: String, defValue: Int): Int {
        var result = defValue
        try {
            // A stored value that is not a whole number in Int range, such as "abc" or a Long
            // 5000000000, throws here and the default is returned.
            result = get(key, defValue.toString()).toInt()
        } catch (e: NumberFormatException) {
            // Nothing
        }

        return result
    }

    fun getLong(key: String, defValue: Long): Long {
        var result = defValue
        try {
            result = get(key, defValue.toString()).toLong()
        } catch (e: NumberFormatException) {
            // Nothing
        }

        return result
    }

    fun put(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    fun saveNotShowToday(key: String?) {
        // Before writing, every String entry whose value is not today's date is deleted, so flags
        // saved on earlier days are dropped; with a null key, only this purge happens.
        removeNotUse()
        key?.let { preferences.edit().putString(key, getToday()).apply() }
    }

    fun isNotShowToday(key: String): Boolean {
        // A missing key yields "", which never equals the date string, so an unset flag reads as
        // false.
        return getToday() == preferences.getString(key, "")
    }

    private fun removeNotUse() {
        val all = preferences.all
        val it = all.keys.iterator()

        while (it.hasNext()) {
            val key = it.next()
            val value: Any? = all[key]
            if (value is String && getToday() != value) {
                println("Delete not use data")
                preferences.edit().remove(key).apply()
            }
        }
    }

    fun setSkipCount(playerId: String?, count: Long) {
        if (config.skipCountKey.isNullOrEmpty()) {
            Log.w(TAG, "skipCountKey is empty")
            return
        }

        if (playerId.isNullOrEmpty()) {
            Log.w(TAG, "playerId is empty")
            return
        }

        val editor = preferences.edit()
        if(playerId.isEmpty())
            editor.remove("${config.skipCountKey}_${playerId}").apply()
        else
            editor.putLong("${config.skipCountKey}_${playerId}", count).apply()
    }

    fun getSkipCount(playerId: String?): Long {
        if (config.skipCountKey.isNullOrEmpty()) {
            Log.w(TAG, "skipCountKey is empty")
            return 0
        }

        if (playerId.isNullOrEmpty()) {
            Log.w(TAG, "playerId is empty")
            return 0
        }

        // The stored key joins skipCountKey and playerId with an underscore; for example, "skip"
        // and "p1" give "skip_p1".
        return preferences.getLong("${config.skipCountKey}_${playerId}", 0)
    }
}
