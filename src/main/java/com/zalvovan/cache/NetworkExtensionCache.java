/*
 * Process-wide map of the extension key/value pairs that SessionImpl fills from the sign-in
 * answer. The holder creates one shared instance on first use. The concurrent map allows reads and
 * writes from different threads.
 */
package com.zalvovan.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extension pairs the platform server hands out at sign-in, kept for the URIs sent later.
 */
public class NetworkExtensionCache {
    private final Map<String, String> extensions = new ConcurrentHashMap<String, String>();

    private static class NetworkExtensionCacheHolder {
        static final NetworkExtensionCache instance = new NetworkExtensionCache();
    }

    public static NetworkExtensionCache getInstance() {
        return NetworkExtensionCacheHolder.instance;
    }

    /**
     * This is the map's live key view, so later puts show up in it.
     */
    public Set<String> keySet() {
        return extensions.keySet();
    }

    public String get(String key) {
        return extensions.get(key);
    }

    public void put(String key, String value) {
        extensions.put(key, value);
    }
}
