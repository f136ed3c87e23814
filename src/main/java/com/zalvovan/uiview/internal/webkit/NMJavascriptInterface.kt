package com.zalvovan.uiview.internal.webkit

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.zalvovan.uiview.internal.template.BaseWebViewController

/**
 * Reached by page scripts as "native".
 */
class NMJavascriptInterface(private val webView: WebView, private val controller: BaseWebViewController) {

    /**
     * Scripts call in on a bridge thread; the close runs on the view's thread.
     */
    @JavascriptInterface
    fun close() {
        webView.post { controller.close() }
    }
}
