/*
 * Hosts a WebView screen: the first read of contentView inflates a layout that a subclass
 * supplies, then runs a fixed sequence of init hooks, passing each the views the subclass
 * resolves. Subclasses usually resolve those views through the cached findViewById here, which
 * reads contentView itself. Before the hooks run, the base class adds a JavaScript bridge and an
 * optional user agent suffix to the WebView. The public helpers then keep the floating back
 * button, controller bar, progress bar and error view in step with the config and the WebView's
 * navigation state.
 */
package com.zalvovan.uiview.internal.template

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.zalvovan.Log
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.util.WebViewUtil
import com.zalvovan.uiview.internal.webkit.NMJavascriptInterface

internal abstract class BaseViewManager(protected val controller: BaseWebViewController, protected val config: WebViewConfig.Value) {

    companion object {
        private val TAG = BaseViewManager::class.java.name
    }

    /**
     * Read once in contentView right after the init hooks, so any work its getter does happens
     * only after the views are set up.
     */
    abstract val cutoutManager: BaseCutoutManager?

    // the activity instance used to populate view
    protected val activity: Activity = controller.getActivity()

    // the context instance used to populate language-adjusted string resource
    protected val localeContext: Context by lazy {
        // Built on first use, not at construction.
        WebViewUtil.getLocaleContext(controller.getActivity())
    }

    // cache for found views
    private val foundViews = HashMap<Int, View>()

    // view inflation
    private var inflatedView: View? = null
    /**
     * Later reads return the stored view without inflating or running the hooks again.
     */
    val contentView: View
        get() {
            if (inflatedView == null) {
                // The view is stored before initViews, so lookups from the hooks that go through
                // findViewById and contentView see this view instead of inflating again.
                inflatedView = inflate()
                initViews()
                cutoutManager
            }
            if (inflatedView == null) {
                throw NullPointerException()
            }
            return inflatedView as View
        }

    protected abstract fun inflate(): View

    /**
     * Clearing the stored view and the lookup cache keeps ids found in an earlier layout from
     * resolving to stale views. With a null parent, the root's layout params from XML are not
     * applied here.
     */
    protected fun inflate(layoutId: Int): View {
        inflatedView = null
        foundViews.clear()
        return LayoutInflater.from(activity).inflate(layoutId, null)
    }

    /**
     * Swaps in a new layout and reruns every init hook, including the bridge and user agent setup,
     * but does not touch cutoutManager again. The new view is only stored here; nothing in this
     * class attaches it to a window.
     */
    protected fun reinflate(layoutId: Int) {
        inflatedView = inflate(layoutId)
        initViews()
    }

    private fun initViews() {
        // Runs before the subclass hooks, so initWebView already sees the bridge and user agent in
        // place.
        initDefault()
        initMain(mainFrame, safeArea, dimmedLayout)
        initClose(closeButton)
        initTitleBar(titleBar, titleText, titleUnderline)
        initProgressBar(progressBar)
        initWebView(webView)
        initErrorView(errorLayout, errorImage, errorText)
        initFloatingBack(floatingBackButton)
        initNotShowToday(notShowToday, notShowTodayCheckBox, notShowTodayText)
        initControllerBar(controllerBar, controllerBarBack, controllerBarForward, controllerBarRefresh, controllerBarStop, controllerBarBrowser, controllerBarShare)
        initCustomViews(customViews)
    }

    private fun initDefault() {
        webView?.apply {
            addJavascriptInterface(NMJavascriptInterface(this, controller), "native")
        }
        // The suffix is joined with one space, so a user agent "base" with extraUserAgent "extra"
        // becomes "base extra"; a null extraUserAgent leaves it unchanged.
        config.extraUserAgent?.let {
            webView?.settings?.apply {
                // appends extra user agent
                userAgentString = userAgentString + " " + it
            }
        }
        Log.i(TAG, "UserAgent: ${webView?.settings?.userAgentString}")
    }

    abstract fun onConfigurationChanged(newConfig: Configuration): Boolean
    abstract fun onKeyboardVisibilityChanged(isKeyboardShowing: Boolean)

    abstract val mainFrame: ViewGroup?
    abstract fun initMain(mainFrame: ViewGroup?, safeArea: ViewGroup?, dimmedLayout: ViewGroup?)
    abstract val safeArea: ViewGroup?
    abstract val dimmedLayout: ViewGroup?
    abstract val closeButton: Button?
    abstract fun initClose(closeButton: Button?)
    abstract val titleBar: ViewGroup?
    abstract val titleText: TextView?
    abstract val titleUnderline: View?
    abstract fun initTitleBar(titleBar: ViewGroup?, titleText: TextView?, titleUnderline: View?)
    abstract val progressBar: ProgressBar?
    abstract fun initProgressBar(progressBar: ProgressBar?)
    abstract val webView: WebView?
    abstract fun initWebView(webView: WebView?)
    abstract val errorLayout: ViewGroup?
    abstract val errorImage: ImageView?
    abstract val errorText: TextView?
    abstract fun initErrorView(errorLayout: ViewGroup?, errorImage: ImageView?, errorText: TextView?)
    abstract val floatingBackButton: Button?
    abstract fun initFloatingBack(floatingBackButton: Button?)
    abstract val notShowToday: ViewGroup?
    abstract val notShowTodayCheckBox: CheckBox?
    abstract val notShowTodayText: TextView?
    abstract fun initNotShowToday(notShowTodayLayout: ViewGroup?, notShowTodayCheckBox: CheckBox?, notShowTodayText: TextView?)
    abstract val controllerBar: ViewGroup?
    abstract val controllerBarBack: View?
    abstract val controllerBarForward: View?
    abstract val controllerBarRefresh: View?
    abstract val controllerBarStop: View?
    abstract val controllerBarBrowser: View?
    abstract val controllerBarShare: View?
    abstract fun initControllerBar(controllerBar: ViewGroup?, controllerBarBack: View?, controllerBarForward: View?, controllerBarRefresh: View?, controllerBarStop: View?, controllerBarBrowser: View?, controllerBarShare: View?)
    abstract val customViews: HashMap<String, View>
    abstract fun initCustomViews(customViews: HashMap<String, View>)

    /**
     * The cache is keyed by resource id, and a miss is not cached, so an id that is absent is
     * searched again on each call. Because it reads contentView, the first call triggers
     * inflation.
     */
    protected fun <T : View> findViewById(resId: Int): T? {
        var v: View? = foundViews[resId]
        if (v == null) {
            v = contentView.findViewById(resId)
            if (v == null) return null
            foundViews[resId] = v
        }
        // Unchecked: if T is the wrong type, the ClassCastException shows up where the caller uses
        // the result.
        @Suppress("UNCHECKED_CAST")
        return v as T?
    }

    /**
     * helper: floating back button
     */
    fun syncFloatingBack() {
        // The controller bar takes precedence, and a null WebView counts as unable to go back, so
        // the button is then hidden.
        if (!config.useControllerBar && config.useFloatingBackButton && (webView?.canGoBack() == true)) {
            floatingBackButton?.visibility = View.VISIBLE
        } else {
            floatingBackButton?.visibility = View.GONE
        }
    }

    /**
     * helper: controller bar back/forward
     */
    fun syncControllerBarBackForward() {
        // Each button is enabled only when its config flag is on and the WebView can move that
        // way; a missing WebView disables both.
        controllerBarBack?.isEnabled = config.controllerBarConfig.useBack && webView?.canGoBack() == true
        controllerBarForward?.isEnabled = config.controllerBarConfig.useForward && webView?.canGoForward() == true
    }

    /**
     * helper: controller bar refresh/stop
     */
    fun toggleRefreshStop(showRefresh: Boolean) {
        // refresh not in use: show only a disabled stop button
        if (!config.controllerBarConfig.useRefresh) {
            controllerBarStop?.visibility = View.VISIBLE
            controllerBarStop?.isEnabled = false
            controllerBarRefresh?.visibility = View.GONE
            controllerBarRefresh?.isEnabled = false
            return
        }

        // Re-enables both buttons in case an earlier call disabled them. For example, useRefresh
        // on with showRefresh false leaves Stop visible and Refresh gone.
        controllerBarStop?.isEnabled = true
        controllerBarRefresh?.isEnabled = true
        if (showRefresh) {
            controllerBarRefresh?.visibility = View.VISIBLE
            controllerBarStop?.visibility = View.GONE
        } else {
            controllerBarStop?.visibility = View.VISIBLE
            controllerBarRefresh?.visibility = View.GONE
        }
    }

    /**
     * helper: progressbar visibility
     */
    fun setProgressBarVisible(visible: Boolean) {
        // A true argument is ignored when the config turns the progress bar off.
        if (visible && config.useProgressBar) {
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * helper: error view
     */
    fun setErrorViewVisible(visible: Boolean) {
        if (visible) {
            webView?.visibility = View.GONE
            // INVISIBLE, unlike GONE, keeps the title's space so the title bar layout does not
            // shift.
            titleText?.visibility = View.INVISIBLE
            errorLayout?.visibility = View.VISIBLE
            // Stops loading only after the WebView is hidden. Hiding the error view does not
            // reload the page.
            webView?.stopLoading()
        } else {
            webView?.visibility = View.VISIBLE
            titleText?.visibility = View.VISIBLE
            errorLayout?.visibility = View.GONE
        }
    }

}
