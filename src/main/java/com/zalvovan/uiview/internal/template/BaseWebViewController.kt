package com.zalvovan.uiview.internal.template

import android.app.Activity

/**
 * What the view manager and page scripts ask of the screen that holds them.
 */
interface BaseWebViewController {
    fun getActivity(): Activity
    fun close()
    fun doNotShowToday()
}
