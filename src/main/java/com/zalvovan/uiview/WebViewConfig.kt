/*
 * Groups the screen settings of a web view page as immutable values with defaults, so each page
 * names only what differs.
 */
package com.zalvovan.uiview

/**
 * Settings of one web view screen, read by the view manager as properties.
 */
object WebViewConfig {

    class Value(
        val useDim: Boolean = false,
        val strokeColor: String = "#2E7D32",
        val useTitleBar: Boolean = true,
        val useNotShowToday: Boolean = false,
        val useControllerBar: Boolean = false,
        val useFloatingBackButton: Boolean = true,
        val useProgressBar: Boolean = true,
        val extraUserAgent: String? = null,
        val controllerBarConfig: ControllerBarConfig = ControllerBarConfig()
    )

    /**
     * By default every controller bar button is enabled; a page turns buttons off by passing false
     * for them.
     */
    class ControllerBarConfig(
        val useBack: Boolean = true,
        val useForward: Boolean = true,
        val useRefresh: Boolean = true,
        val useBrowser: Boolean = true,
        val useShare: Boolean = true
    )
}
