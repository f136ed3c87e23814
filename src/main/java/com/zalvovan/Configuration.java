package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

/**
 * The game's settings, read from the manifest meta-data when the session is created.
 */
public class Configuration {
    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;

    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }
}
