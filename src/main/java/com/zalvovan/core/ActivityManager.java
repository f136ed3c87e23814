/*
 * Singleton that records the game's activity and application context and keeps the registered
 * plug-ins in order, without duplicates. The activity's lifecycle callbacks, permission results
 * and activity results are forwarded to each plug-in in registration order. onNewIntent sends a
 * deep-link URI to the first plug-in whose kit name matches the URI host. setActivity, called from
 * SessionImpl.create, must run before getActivity or getApplicationContext return anything but
 * null.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IPlugin;
import com.zalvovan.uiview.notice.NoticeDeepLinkManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the game's activity and the registered plug-ins, and hands the activity's lifecycle and
 * results on to every plug-in.
 */
public class ActivityManager {
    private static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();
    }

    private Activity activity;
    private Context applicationContext;
    /**
     * Copy-on-write, so a plug-in can be added while a dispatch loop is running. Each loop walks
     * the list as it was when the loop began.
     */
    private final List<IPlugin> plugins = new CopyOnWriteArrayList<>();

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Both values are replaced on every call, so after a new session they refer to the latest
        // activity.
        applicationContext = activity.getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void addPlugin(IPlugin plugin) {
        // contains uses equals, so a plug-in registered through both ChannelManager and UIView is
        // added only once.
        if (!plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    public List<IPlugin> getPlugins() {
        return plugins;
    }

    public void onResume() {
        for (IPlugin plugin : plugins) {
            plugin.onResume();
        }
    }

    public void onPause() {
        for (IPlugin plugin : plugins) {
            plugin.onPause();
        }
    }

    public void onStop() {
        for (IPlugin plugin : plugins) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (IPlugin plugin : plugins) {
            plugin.onDestroy();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IPlugin plugin : plugins) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IPlugin plugin : plugins) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IPlugin plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (activity != null) {
            // Storing the new intent means later getIntent calls on the activity return it.
            activity.setIntent(intent);
        }
        // A VIEW intent of the game's own scheme goes to the deep-link plug-in named by its host.
        Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null && NoticeDeepLinkManager.getScheme().equals(uri.getScheme())) {
            for (IPlugin plugin : plugins) {
                // The first plug-in whose kit name equals the URI host handles it, and the search
                // stops there. If none matches, only a warning is logged.
                if (plugin instanceof IDeepLink && ((IDeepLink) plugin).getKitName().equals(uri.getHost())) {
                    ((IDeepLink) plugin).onDeepLink(uri);
                    return;
                }
            }
            Log.w(ActivityManager.class.getName(), "no deep-link plug-in for " + uri);
        }
    }
}
