/*
 * ViewManager builds the web view screen: it inflates a dimmed or a plain layout depending on
 * config.useDim, then sets up each part of the screen from WebViewConfig.Value. Every view getter
 * runs findViewById on each read, so nothing is cached and an id missing from the inflated layout
 * yields null. Each init method receives the views from the matching getters and attaches
 * listeners that call the controller or the WebView. When dim is enabled, configuration changes
 * reset the close-button and dimmed-area margins from resources and record them with MarginHelper.
 * Keyboard changes then zero the vertical margins and hide the title bar, close button and
 * controller bar until the keyboard is gone.
 */
package com.zalvovan.uiview.internal.manager

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.zalvovan.Log
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.template.BaseCutoutManager
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.MarginHelper
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.util.WebViewUtil
import com.zalvovan.uiview.internal.view.BorderLayout
import com.zalvovan.util.Utils
import com.zalvovan.webview.R

/**
 ***** 주의 ********
 * manager 클래스들은 BaseViewManager 를 상속받고 있어야 한다.
 ********************
 *
 */
internal class ViewManager(
    controller: BaseWebViewController,
    config: WebViewConfig.Value
) : BaseViewManager(controller, config) {

    companion object {
        private val TAG = ViewManager::class.java.name
    }

    override val customViews = HashMap<String, View>()

    /**
     * Built on first access rather than at construction, and receives this manager along with the
     * activity and config.
     */
    override val cutoutManager: BaseCutoutManager? by lazy {
        CutoutManager(activity, this, config)
    }

    override fun inflate(): View {

        return if (config.useDim) {
            inflate(R.layout.nm_webview_dimmed)
        } else {
            inflate(R.layout.nm_webview)
        }
    }

    /**
     * Like the other getters, this one searches the view tree on every read; callers use safe
     * calls because the result is null whenever the inflated layout lacks the id.
     */
    override val mainFrame: ViewGroup? get() = findViewById(R.id.nm_webview_frame)

    override val safeArea: ViewGroup? get() = findViewById(R.id.nm_webview_safe_area)

    override val dimmedLayout: ViewGroup? get() = findViewById(R.id.nm_webview_dimmed_area)

    override fun initMain(mainFrame: ViewGroup?, safeArea: ViewGroup?, dimmedLayout: ViewGroup?) {
        // The stroke border is only applied when the dimmed area is a BorderLayout.
        // Color.parseColor throws IllegalArgumentException if strokeColor is not a parsable color
        // string.
        if (dimmedLayout is BorderLayout) {
            dimmedLayout.setBorderColor(Color.parseColor(config.strokeColor))
        }
    }

    override val closeButton: Button? get() = findViewById(R.id.nm_webview_close)

    override fun initClose(closeButton: Button?) {
        closeButton?.setOnClickListener {
            Log.d(TAG, "User Click : closeButton")
            controller.close()
        }
    }

    override val titleBar: ViewGroup? get() = findViewById(R.id.nm_webview_titlebar)

    override val titleText: TextView? get() = findViewById(R.id.nm_webview_title)

    override val titleUnderline: View? get() = findViewById(R.id.nm_webview_title_stroke_view)

    override fun initTitleBar(titleBar: ViewGroup?, titleText: TextView?, titleUnderline: View?) {
        titleBar?.visibility = if (config.useTitleBar) VISIBLE else GONE
        titleUnderline?.setBackgroundColor(Color.parseColor(config.strokeColor))
    }

    override val floatingBackButton: Button? get() = findViewById(R.id.nm_webview_floating_back)

    override fun initFloatingBack(floatingBackButton: Button?) {
        floatingBackButton?.setOnClickListener {
            Log.v(TAG, "User Click : floatingBackButton")
            // Goes back only when the WebView has history, so on the first page a tap does nothing
            // and never closes the screen.
            if (webView?.canGoBack() == true) webView?.goBack()
        }

        // set margin bottom
        if (floatingBackButton != null && config.useNotShowToday) {
            // Applies only while the not-show-today row is visible. The bottom margin becomes 6 dp
            // converted to pixels, and assigning layoutParams back makes the view request a new
            // layout.
            val marginLayoutParams = floatingBackButton.layoutParams as MarginLayoutParams
            marginLayoutParams.bottomMargin = Utils.dpToPixel(6F, activity.applicationContext)
            floatingBackButton.layoutParams = marginLayoutParams
        }

        syncFloatingBack()
    }

    override val controllerBar: ViewGroup? get() = findViewById(R.id.nm_webview_controller)

    override val controllerBarBack: View? get() = findViewById(R.id.nm_webview_backpressed)

    override val controllerBarForward: View? get() = findViewById(R.id.nm_webview_forward)

    override val controllerBarRefresh: View? get() = findViewById(R.id.nm_webview_refresh)

    override val controllerBarStop: View? get() = findViewById(R.id.nm_webview_stop)

    override val controllerBarBrowser: View? get() = findViewById(R.id.nm_webview_browser)

    override val controllerBarShare: View? get() = findViewById(R.id.nm_webview_share)

    override fun initControllerBar(
        controllerBar: ViewGroup?,
        controllerBarBack: View?,
        controllerBarForward: View?,
        controllerBarRefresh: View?,
        controllerBarStop: View?,
        controllerBarBrowser: View?,
        controllerBarShare: View?
    ) {
        // Listeners are attached whether or not the controller bar is enabled; config only decides
        // its visibility and the enabled state below.
        controllerBarBack?.setOnClickListener {
            Log.d(TAG, "User Click : backButton")
            if (webView?.canGoBack() == true) webView?.goBack()
        }

        controllerBarForward?.setOnClickListener {
            Log.d(TAG, "User Click : forwardButton")
            if (webView?.canGoForward() == true) webView?.goForward()
        }

        // Refresh and stop swap with each other: tapping one hides it and shows the other, so
        // after either click exactly one of the pair is visible.
        controllerBarRefresh?.setOnClickListener {
            Log.v(TAG, "User Click : refreshButton")
            webView?.reload()
            it?.visibility = GONE
            controllerBarStop?.visibility = VISIBLE
        }

        controllerBarStop?.setOnClickListener {
            Log.v(TAG, "User Click : stopButton")
            webView?.stopLoading()
            it?.visibility = GONE
            controllerBarRefresh?.visibility = VISIBLE
        }

        controllerBarBrowser?.setOnClickListener {
            Log.v(TAG, "User Click : browserButton")
            WebViewDeepLinkUtil.startDeepLink(activity, webView?.url)
        }

        controllerBarShare?.setOnClickListener {
            Log.d(TAG, "User Click : shareButton")
            val currentUrl = webView?.url

            // An empty URL is treated like a null one: only a warning is logged and nothing is
            // shared.
            if (null == currentUrl || currentUrl.isEmpty()) {
                Log.w(TAG, "share: currentUrl is null")
            } else {
                WebViewUtil.share(activity, currentUrl)
            }
        }

        if (config.useControllerBar) {
            controllerBar?.visibility = VISIBLE
            syncControllerBarBackForward()
            // The browser and share buttons stay visible but are disabled when their
            // controllerBarConfig flags are false.
            controllerBarBrowser?.isEnabled = config.controllerBarConfig.useBrowser
            controllerBarShare?.isEnabled = config.controllerBarConfig.useShare

            toggleRefreshStop(showRefresh = false)
        } else {
            controllerBar?.visibility = GONE
        }
    }

    override val progressBar: ProgressBar? get() = findViewById(R.id.nm_webview_progressbar)

    override fun initProgressBar(progressBar: ProgressBar?) {
        // The progress bar starts hidden.
        progressBar?.visibility = GONE
    }

    override val notShowToday: ViewGroup? get() = findViewById(R.id.nm_webview_not_show_today)

    override val notShowTodayCheckBox: CheckBox? get() = findViewById(R.id.nm_webview_not_show_today_checkbox)

    override val notShowTodayText: TextView? get() = findViewById(R.id.nm_webview_not_show_today_text)

    override fun initNotShowToday(
        notShowTodayLayout: ViewGroup?,
        notShowTodayCheckBox: CheckBox?,
        notShowTodayText: TextView?
    ) {
        notShowTodayLayout?.visibility = if (config.useNotShowToday) VISIBLE else GONE
        // The checkbox is the only view whose click reaches controller.doNotShowToday; the text
        // next to it forwards its clicks here.
        notShowTodayCheckBox?.setOnClickListener { controller.doNotShowToday() } // 오늘하루보지않기 클릭

        notShowTodayText?.run {
            setOnClickListener {
                // performClick toggles the checkbox and runs its listener, so a tap on the label
                // behaves the same as a tap on the box.
                notShowTodayCheckBox?.performClick()
            }

            // The localized string from localeContext replaces the layout's text only when it is
            // non-empty.
            val text = localeContext.getString(R.string.nm_webview_not_show_today)
            if (text.isNullOrEmpty() == false) {
                this.text = text
            }
        }
    }

    override val errorLayout: ViewGroup? get() = findViewById(R.id.nm_webview_error_layout)

    /**
     * The error image and text are found by position, as the first and second child of
     * errorLayout; if a child at that index has another type, the safe cast returns null.
     */
    override val errorImage: ImageView? get() = errorLayout?.getChildAt(0) as? ImageView

    override val errorText: TextView? get() = errorLayout?.getChildAt(1) as? TextView

    override fun initErrorView(errorLayout: ViewGroup?, errorImage: ImageView?, errorText: TextView?) {
        val text = localeContext.getString(R.string.nm_uiview_network_error)
        if (text.isNullOrEmpty() == false) {
            errorText?.text = text
        }

        // A tap anywhere on the error layout reloads the current page.
        errorLayout?.setOnClickListener {
            Log.v(TAG, "errorView click")
            webView?.reload()
        }
    }

    override val webView: WebView? get() = findViewById(R.id.nm_webview_webview)

    /**
     * Returns false on every path and changes nothing unless dim is enabled. Dimensions are read
     * again because resource values can differ between configurations, such as orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration): Boolean {
        if (false == config.useDim) {
            return false
        }

        val resources: Resources? = activity.resources
        if (null == resources) {
            Log.w(TAG, "resources is null")
            return false
        }

        closeButton?.run {
            val layoutParams = layoutParams as? MarginLayoutParams
            if (layoutParams != null) {
                layoutParams.apply {
                    topMargin = resources.getDimensionPixelSize(R.dimen.nm_webview_dimmed_close_button_margin_top)
                    rightMargin = resources.getDimensionPixelSize(R.dimen.nm_webview_dimmed_close_button_margin_right)
                }
                this.layoutParams = layoutParams
            }

            // 원본 마진 저장
            MarginHelper.with(this).saveOriginMargin()
        }

        dimmedLayout?.run {
            val layoutParams = layoutParams as? MarginLayoutParams
            if (layoutParams != null) {
                layoutParams.apply {
                    topMargin = resources.getDimensionPixelSize(R.dimen.nm_webview_dimmed_margin_vertical)
                    // The vertical margins are equal and the horizontal margins are equal, so the
                    // dimmed area is inset symmetrically on each axis.
                    bottomMargin = topMargin
                    leftMargin = resources.getDimensionPixelSize(R.dimen.nm_webview_dimmed_margin_horizontal)
                    rightMargin = leftMargin
                }
                this.layoutParams = layoutParams
            }

            // 원본 마진 저장
            MarginHelper.with(this).saveOriginMargin()
        }

        return false
    }

    /**
     * Does nothing unless dim is enabled. It affects both the safe area and the dimmed area, then
     * updates the visibility of the title bar, close button and controller bar.
     */
    override fun onKeyboardVisibilityChanged(isKeyboardShowing: Boolean) {
        if (false == config.useDim) {
            Log.v(TAG, "not use dim")
            return
        }

        val targetViewList = arrayOf(safeArea, dimmedLayout)
        targetViewList.forEach { targetView ->
            targetView?.run {
                if (isKeyboardShowing) {
                    val helper = MarginHelper.with(this)
                    // Restoring before saving means that, if a show event follows another show
                    // event, the saved margins are the restored ones rather than the zeros set
                    // below.
                    helper.restoreCurrentMargin()
                    helper.saveCurrentMargin()
                    val layoutParams = layoutParams as? MarginLayoutParams
                    if (layoutParams != null) {
                        layoutParams.apply {
                            // Only the vertical margins are cleared, which gives the content the
                            // full height while the keyboard takes space; the horizontal margins
                            // stay as they are.
                            this.topMargin = 0
                            this.bottomMargin = 0
                        }
                        this.layoutParams = layoutParams
                    }
                } else {
                    // On hide, the margins saved at the last show event come back.
                    MarginHelper.with(this).restoreCurrentMargin()
                }
            }
        }

        // While the keyboard is showing, the title bar is hidden even if useTitleBar is set; when
        // it hides again, the config decides.
        titleBar?.visibility = if (isKeyboardShowing) {
            GONE
        } else {
            if (config.useTitleBar) VISIBLE else GONE
        }

        closeButton?.visibility = if (isKeyboardShowing) GONE else VISIBLE
        // The controller bar is visible only when the keyboard is hidden and useControllerBar is
        // true.
        controllerBar?.visibility = if (isKeyboardShowing || false == config.useControllerBar) {
            GONE
        } else {
            VISIBLE
        }
        (dimmedLayout as? BorderLayout)?.run {
            // The top and bottom borders are hidden while the vertical margins are zero and return
            // when the keyboard hides.
            setBorderVisible(Gravity.TOP, isKeyboardShowing.not())
            setBorderVisible(Gravity.BOTTOM, isKeyboardShowing.not())
        }
    }

    override fun initWebView(webView: WebView?) {
    }

    override fun initCustomViews(customViews: HashMap<String, View>) {
    }

}
