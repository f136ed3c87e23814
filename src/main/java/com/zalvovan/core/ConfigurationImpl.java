/*
 * Singleton holding four settings that load reads from the app's manifest meta-data;
 * SessionImpl.create calls load at each session start. Before load runs, and for any key missing
 * from the meta-data, the getters return "" rather than null.
 */
package com.zalvovan.core;

import android.content.Context;

import com.zalvovan.util.Utils;

/**
 * The game's settings from the manifest meta-data: game code, zone, market and the platform
 * server's address.
 */
public class ConfigurationImpl {
    public static final String GAME_CODE = "zalvovan.gameCode";
    public static final String ZONE = "zalvovan.zone";
    public static final String MARKET = "zalvovan.market";
    public static final String SERVER_URL = "zalvovan.serverUrl";

    private static class ConfigurationImplHolder {
        static final ConfigurationImpl instance = new ConfigurationImpl();
    }

    private String gameCode = "";
    private String zone = "";
    private String market = "";
    private String serverUrl = "";

    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }

    /**
     * Package-private, so only code in com.zalvovan.core can load it. Each call overwrites all
     * four values.
     */
    void load(Context context) {
        gameCode = read(context, GAME_CODE);
        zone = read(context, ZONE);
        market = read(context, MARKET);
        serverUrl = read(context, SERVER_URL);
    }

    private static String read(Context context, String key) {
        String value = Utils.getMetaDataString(context, key);
        // A missing value becomes "", which create then detects with TextUtils.isEmpty.
        return value == null ? "" : value;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getZone() {
        return zone;
    }

    public String getMarket() {
        return market;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
