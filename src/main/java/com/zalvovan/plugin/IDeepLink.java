package com.zalvovan.plugin;

import android.net.Uri;

/**
 * A plug-in that takes the game-scheme deep links whose host is its kit name.
 */
public interface IDeepLink {
    String getKitName();

    void onDeepLink(Uri uri);
}
