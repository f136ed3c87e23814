/*
 * Thin wrapper over android.util.Log. The level methods pass the caller's tag and message straight
 * through, and APICalled logs a public API call and its parameters at info level under the fixed
 * Zalvovan tag.
 */
package com.zalvovan;

/**
 * The SDK's logger. Every line goes to android.util.Log under the caller's tag.
 */
public final class Log {
    private static final String TAG = "Zalvovan";

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void APICalled(String apiName, String params) {
        android.util.Log.i(TAG, "[API] " + apiName + "\n" + params);
    }
}
