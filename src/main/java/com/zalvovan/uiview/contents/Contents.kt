package com.zalvovan.uiview.contents

import com.zalvovan.Configuration
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.WebViewConfig

/**
 * A page of the web view kit: its address under one of the session's URLs, and its screen settings.
 */
open class Contents(private val urlKey: String, private val page: String, val config: WebViewConfig.Value) {

    /**
     * Null until the session's URL table holds urlKey.
     */
    fun getUrl(): String? {
        val baseUrl = SessionImpl.getInstance().getUrl(urlKey)
        return if (baseUrl.isNullOrEmpty()) null else "$baseUrl/${Configuration.getGameCode()}/$page"
    }
}

class Notice {
    // The intro notice can be put off until tomorrow; the in-game one is opened by the player.
    class Intro : Contents("noticeUrl", "intro", WebViewConfig.Value(useDim = true, useTitleBar = false, useNotShowToday = true))
    class InGame : Contents("noticeUrl", "ingame", WebViewConfig.Value(useDim = true, useTitleBar = false))
}

class Coupon : Contents("webviewUrl", "coupon", WebViewConfig.Value())

class CustomerSupport {
    class Home : Contents("webviewUrl", "customerSupport", WebViewConfig.Value(useControllerBar = true))
}
