package com.zalvovan.util;

import android.content.Context;
import android.webkit.CookieManager;

import com.zalvovan.core.SessionImpl;

import java.util.Map;

/**
 * Hands the session's values to the platform's web pages as cookies.
 */
public class CookieHelper {
    public static void setZalvovanCookies(Context context, Map<String, String> cookies) {
        if (cookies == null) {
            return;
        }
        // The platform's web pages are served from the web-view server.
        String url = SessionImpl.getInstance().getUrl("webviewUrl");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
        }
        cookieManager.flush();
    }
}
