package com.zalvovan.uiview.internal.util

import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import java.util.WeakHashMap

/**
 * Saves and puts back a view's margins. What is saved is kept per view, so a later with(view)
 * restores what an earlier one saved.
 */
class MarginHelper private constructor(private val view: View) {

    companion object {
        private val originMargins = WeakHashMap<View, IntArray>()
        private val currentMargins = WeakHashMap<View, IntArray>()

        fun with(view: View): MarginHelper = MarginHelper(view)
    }

    private fun margins(): IntArray? = (view.layoutParams as? MarginLayoutParams)?.run {
        intArrayOf(leftMargin, topMargin, rightMargin, bottomMargin)
    }

    /**
     * New original margins replace any saved current ones, so a restore cannot bring back margins
     * from before a configuration change.
     */
    fun saveOriginMargin() {
        originMargins[view] = margins()
        currentMargins.remove(view)
    }

    fun saveCurrentMargin() {
        currentMargins[view] = margins()
    }

    /**
     * Falls back to the original margins when no current ones were saved.
     */
    fun restoreCurrentMargin() {
        val saved = currentMargins[view] ?: originMargins[view] ?: return
        val layoutParams = view.layoutParams as? MarginLayoutParams ?: return
        layoutParams.setMargins(saved[0], saved[1], saved[2], saved[3])
        view.layoutParams = layoutParams
    }
}
