/*
 * Stores each channel's connected ID and token as strings in one private SharedPreferences file.
 * The keys are the channel name plus ".id" or ".token", so channel "game" uses "game.id" and
 * "game.token". The getters return null when nothing is stored under the key.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The connected channel ID and channel token of each channel, kept on the device. A null value
 * removes the entry.
 */
public class ChannelDataManager {
    private static final String PREF_FILE = "zalvovan.channel";

    public static void setConnectedChannelID(Context context, String channelName, String channelID) {
        put(context, channelName + ".id", channelID);
    }

    public static String getConnectedChannelID(Context context, String channelName) {
        return preferences(context).getString(channelName + ".id", null);
    }

    public static void setChannelToken(Context context, String channelName, String token) {
        put(context, channelName + ".token", token);
    }

    public static String getChannelToken(Context context, String channelName) {
        return preferences(context).getString(channelName + ".token", null);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key instead of storing null. commit writes synchronously before
     * returning, so a get right after a set sees the new value.
     */
    private static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }
}
