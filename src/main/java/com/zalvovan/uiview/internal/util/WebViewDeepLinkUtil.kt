package com.zalvovan.uiview.internal.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.zalvovan.Log

object WebViewDeepLinkUtil {

    private val TAG = WebViewDeepLinkUtil::class.java.name

    /**
     * Hands the URL to whichever app views it: the browser for a web page, the owning app for a
     * deep link.
     */
    fun startDeepLink(activity: Activity, url: String?) {
        if (url.isNullOrEmpty()) {
            Log.w(TAG, "url is null or empty")
            return
        }

        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
