/*
 * Opens a web view kit page. contents and listener only collect arguments, and show does the work
 * on the current activity's UI thread. show saves the kit version when it has changed. It shows an
 * error dialog and reports FAILED when the page has no URL, and reports CLOSED at once for a page
 * put off today. Otherwise it gives the URL, settings and listener to a new WebViewDialog, which
 * reports OPENED and CLOSED itself.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.uiview.contents.Contents;
import com.zalvovan.uiview.internal.WebViewDialog;
import com.zalvovan.uiview.internal.util.WebViewPreference;
import com.zalvovan.uiview.internal.util.WebViewUtil;

/**
 * Opens a page of the web view kit in a dialog over the current activity:
 * {@code WebView.contents(page).listener(listener).show()}.
 */
public class WebView {
    public static final String VERSION = "1.1.0";
    private static final String TAG = WebView.class.getName();
    // Detail code of the error dialog when the session has no URL for the page yet.
    private static final int ERROR_NO_URL = 1;

    private final Contents contents;
    private OnWebViewEventListener listener;

    private WebView(Contents contents) {
        this.contents = contents;
    }

    public static WebView contents(Contents contents) {
        return new WebView(contents);
    }

    public WebView listener(OnWebViewEventListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        final Activity activity = ActivityManager.getInstance().getActivity();
        // The URL is read on the caller's thread before the post, so it reflects the session's URL
        // table at the moment show is called.
        final String url = contents.getUrl();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Comparing first means the version is logged and saved only on first use or after
                // VERSION changes, not on every show.
                if (!VERSION.equals(WebViewPreference.Companion.getKitVersion(activity))) {
                    Log.i(TAG, "[Kit Version] WebView : " + VERSION);
                    WebViewPreference.Companion.saveKitVersion(activity, VERSION);
                }

                if (TextUtils.isEmpty(url)) {
                    Log.e(TAG, "no url for " + contents.getClass().getName());
                    WebViewUtil.INSTANCE.showErrorDialog(activity, ERROR_NO_URL);
                    report(WebViewState.FAILED, new WebViewResult(ERROR_NO_URL, "no url"));
                    return;
                }

                // A page put off today counts as closed at once, so the caller's flow goes on.
                if (contents.getConfig().getUseNotShowToday() && WebViewDialog.Companion.isNotShowToday(activity, url)) {
                    Log.i(TAG, "not show today : " + url);
                    report(WebViewState.CLOSED, new WebViewResult(0, "not show today"));
                    return;
                }

                // Each show builds a new dialog; WebView keeps no reference to it, so the dialog
                // closes through its own controls.
                new WebViewDialog(activity, url, contents.getConfig(), listener).show();
            }
        });
    }

    /**
     * report does nothing without a listener, so callers of show do not have to set one.
     */
    private void report(WebViewState state, WebViewResult result) {
        if (listener != null) {
            listener.onEvent(state, result);
        }
    }
}
