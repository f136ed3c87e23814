package com.zalvovan.uiview.internal.manager

import android.app.Activity
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.template.BaseCutoutManager
import com.zalvovan.uiview.internal.template.BaseViewManager

/**
 * Keeps the safe area clear of a display cutout (notch) by padding it with the cutout's insets.
 */
internal class CutoutManager(activity: Activity, manager: BaseViewManager, config: WebViewConfig.Value) : BaseCutoutManager() {

    init {
        manager.safeArea?.setOnApplyWindowInsetsListener { view, insets ->
            insets.displayCutout?.run {
                view.setPadding(safeInsetLeft, safeInsetTop, safeInsetRight, safeInsetBottom)
            }
            insets
        }
    }
}
