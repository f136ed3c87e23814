/*
 * Static helpers for the web view UI: blocking on a callback-style call, showing alert dialogs on
 * the UI thread, aligning a context's resources with the default locale, and opening a plain-text
 * share. toSync hands a result deque and latch to the caller's lambda and then waits on them.
 * showErrorDialog builds its text and delegates to showDialog, which goes through runOnUiThread,
 * so nothing is shown for a null or finishing activity.
 */
package com.zalvovan.uiview.internal.util

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.view.ContextThemeWrapper
import com.zalvovan.Log
import com.zalvovan.uiview.internal.WebViewDialog
import com.zalvovan.webview.R
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object WebViewUtil {

    private val TAG = WebViewUtil::class.java.name

    /**
     * To make an asynchronous function to be synchronized
     * @param asyncMethod lambda expression - apply the third-party callback
     */
    fun <T> toSync(asyncMethod: (Continuation<T>) -> Unit, awaitSeconds: Long): T? {
        // The lambda receives this deque and latch wrapped in a Continuation; after the wait, the
        // head of the deque is taken as the result.
        val resultDeque = ArrayDeque<T>()
        val waitLatch = CountDownLatch(1)
        // asyncMethod is invoked on the calling thread, which then blocks for up to awaitSeconds.
        asyncMethod(Continuation(resultDeque, waitLatch))
        var returnValue: T?
        try {
            // The boolean returned by await is ignored, so a timeout shows up only as an empty
            // deque, for which peek returns null.
            waitLatch.await(awaitSeconds, TimeUnit.SECONDS)
            returnValue = resultDeque.peek()
        } catch (e: InterruptedException) {
            returnValue = null
        }
        return returnValue
    }

    /**
     * Uses a 15-second wait.
     */
    fun <T> toSync(asyncMethod: (Continuation<T>) -> Unit) =
            toSync(asyncMethod, 15L)

    private fun runOnUiThread(activity: Activity?, runnable: (Activity) -> Unit) {
        // A null or finishing activity is only logged; the runnable never runs, so no dialog
        // appears.
        if (activity == null || activity.isFinishing) {
            Log.w(TAG, "activity is null or finishing")
            return
        }

        activity.runOnUiThread { runnable(activity) }
    }

    fun showErrorDialog(activity: Activity?, detailCode: Int) {
        var errorMessage: String = ""
        var buttonText: String = ""

        try {
            errorMessage = activity?.getString(R.string.nm_webview_unexpected_error) ?: ""
            // The detail code is appended in brackets, so 404 adds " [404]"; with a null activity
            // the text is just " [404]", though showDialog then shows nothing.
            errorMessage += " [$detailCode]"
            buttonText = activity?.getString(R.string.nm_webview_confirm) ?: ""
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }

        showDialog(activity) { builder ->
            builder.setMessage(errorMessage).setPositiveButton(buttonText, null)
        }
    }

    fun showDialog(activity: Activity?, makeBuilder: (builder: AlertDialog.Builder) -> AlertDialog.Builder) {
        // makeBuilder returns the builder it configured, so callers can chain setters while create
        // and show happen here on the UI thread.
        runOnUiThread(activity) {
            // use ContextThemeWrapper to apply the web view dialog theme
            val builder = AlertDialog.Builder(ContextThemeWrapper(it, WebViewDialog.THEME))
            makeBuilder(builder).create().show()
        }
    }

    /**
     * Returns a context whose configuration carries Locale.getDefault(), taking the current locale
     * from the application context's configuration.
     */
    fun getLocaleContext(activity: Activity): Context {
        val locale = Locale.getDefault()
        if (locale == null) {
            Log.w(TAG, "Locale.getDefault() is null")
            return activity.baseContext
        }

        val configuration = activity.applicationContext?.resources?.configuration
        if (configuration == null) {
            Log.w(TAG, "android.contents.res.Configuration is null")
            return activity.baseContext
        }

        var configLocale: Locale? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = configuration.locales
            // An empty LocaleList leaves configLocale null, compared as "", so the locale is always
            // rewritten.
            if (localeList.size() > 0) {
                configLocale = localeList[0]
            }
        } else {
            configLocale = configuration.locale
        }

        Log.d(TAG, "Locale.getDefault(): $locale, Configuration.locale: ${configLocale?.toString() ?: ""}")

        // Locales are compared by their toString form; for example, a default of ko_KR against a
        // configuration of en_US triggers the update, while equal strings skip it.
        if (locale.toString() != (configLocale?.toString() ?: "")) {
            Log.d(TAG, "Set Default Locale.")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(LocaleList(locale))
            } else {
                configuration.locale = locale
            }

            // The configuration taken from the application context is applied to the activity's
            // base context resources using the activity's display metrics.
            activity.baseContext.resources.updateConfiguration(configuration, activity.resources.displayMetrics)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // On N_MR1 and later, a separate context built from the configuration is returned; on
            // older versions the base context, whose resources were just updated, is returned.
            return activity.baseContext.createConfigurationContext(configuration)
        }

        return activity.baseContext
    }

    fun share(context: Context, text: String) {
        try {
            Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_TEXT, text)
                type = "text/plain"
                // Add a flag if the context is not an activity.
                if (context !is Activity) {
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }.also { context.startActivity(it) }
        } catch (e: ActivityNotFoundException) {
            // ActivityNotFoundException, thrown when no app handles the intent, is only printed,
            // and nothing is shared.
            e.printStackTrace()
        }
    }
}
