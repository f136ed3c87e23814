/*
 * Shows one page URL in a themed Dialog whose content views come from ViewManager, and the init
 * block wires everything before show. A WebViewClient drives the progress bar, the refresh/stop
 * toggle, back and forward state and the error view, and a WebChromeClient copies the page title.
 * The dialog reports OPENED when shown and CLOSED when dismissed. It follows the owner activity's
 * configuration changes until it is dismissed. close and doNotShowToday serve callers that hold it
 * as a BaseWebViewController.
 */
package com.zalvovan.uiview.internal

import android.app.Activity
import android.app.Dialog
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.WindowInsets
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zalvovan.Log
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.WebViewState
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewPreference
import com.zalvovan.webview.R

/**
 * The kit's screen: ViewManager's views in a dialog over the activity, loading one page.
 */
class WebViewDialog(
    private val owner: Activity,
    private val pageUrl: String,
    config: WebViewConfig.Value,
    private val listener: OnWebViewEventListener?
) : Dialog(owner, THEME), BaseWebViewController {

    companion object {
        private val TAG = WebViewDialog::class.java.name
        const val THEME = R.style.nm_webview_dialog

        // Kept apart from the kit version's file, since saving a day drops every other stored text.
        private val NOT_SHOW_TODAY = WebViewPreference.Config("ZalvovanS.WebView.NotShowToday")

        /**
         * WebView.show calls this before building a dialog. It takes the page URL, the same value
         * that doNotShowToday saves.
         */
        fun isNotShowToday(context: Context, url: String): Boolean =
            WebViewPreference.with(context, NOT_SHOW_TODAY).isNotShowToday(url)
    }

    private val viewManager = ViewManager(this, config)
    /**
     * onPageStarted resets this and main-frame errors set it, so onPageFinished can tell a clean
     * load from a failed one.
     */
    private var hasError = false
    /**
     * Holds the last keyboard visibility seen, so ViewManager hears only show and hide
     * transitions, not every insets pass.
     */
    private var isKeyboardShowing = false

    private val configurationCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            viewManager.onConfigurationChanged(newConfig)
        }

        override fun onLowMemory() {
        }
    }

    init {
        setContentView(viewManager.contentView)
        viewManager.contentView.setOnApplyWindowInsetsListener { view, insets ->
            val showing = insets.isVisible(WindowInsets.Type.ime())
            if (showing != isKeyboardShowing) {
                isKeyboardShowing = showing
                viewManager.onKeyboardVisibilityChanged(showing)
            }
            // The default handling's result is what the lambda returns, so the view still applies
            // insets as it would without this listener.
            view.onApplyWindowInsets(insets)
        }

        // When ViewManager has no web view, nothing loads and no client is set, but the dialog
        // still shows and reports its events.
        viewManager.webView?.apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    hasError = false
                    viewManager.setProgressBarVisible(true)
                    viewManager.toggleRefreshStop(false)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    viewManager.setProgressBarVisible(false)
                    viewManager.toggleRefreshStop(true)
                    viewManager.syncControllerBarBackForward()
                    viewManager.syncFloatingBack()
                    // A reload from the error view that loads cleanly brings the page back.
                    if (!hasError) viewManager.setErrorViewVisible(false)
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // Errors of subresources such as images or scripts are ignored, so only a
                    // failure of the page itself shows the error view.
                    if (request?.isForMainFrame != true) return
                    Log.w(TAG, "onReceivedError: ${error?.errorCode} ${request.url}")
                    // A failed load still ends in onPageFinished, which sees this flag and leaves
                    // the error view up until a later load starts cleanly.
                    hasError = true
                    viewManager.setErrorViewVisible(true)
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    viewManager.titleText?.text = title
                }
            }
            // Loading starts while the dialog is being built, before show, so the page may already
            // be loading when the dialog appears.
            loadUrl(pageUrl)
        }

        // This registration is paired with the unregister in the dismiss listener, so
        // configuration changes reach ViewManager only while the dialog is in use.
        owner.registerComponentCallbacks(configurationCallbacks)
        // Both events carry code 0 and use the page URL as their message.
        setOnShowListener { listener?.onEvent(WebViewState.OPENED, WebViewResult(0, pageUrl)) }
        setOnDismissListener {
            owner.unregisterComponentCallbacks(configurationCallbacks)
            listener?.onEvent(WebViewState.CLOSED, WebViewResult(0, pageUrl))
        }
    }

    override fun getActivity(): Activity = owner

    override fun close() {
        dismiss()
    }

    override fun doNotShowToday() {
        // The day is saved before closing, so a show after this dismiss already finds the page put
        // off.
        WebViewPreference.with(owner, NOT_SHOW_TODAY).saveNotShowToday(pageUrl)
        close()
    }
}
