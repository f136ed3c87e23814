/*
 * Shows the notice page in a full-screen dialog: a WebView with scripts enabled fills the space
 * above a row of two buttons, loads serverUrl, keeps http and https links inside and hands every
 * other link to NoticeDeepLinkManager. Load errors go to the listener's onFailed and each show to
 * onOpened. "Not today" stores the day under the notice URL before dismissing, while close only
 * dismisses; either way onStop then clears Notice's called flag.
 */
package com.zalvovan.uiview.notice;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.NoticeViewConfiguration;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The notice list page in a WebView, with a "not today" choice and a close button.
 */
public class NoticeDialog extends Dialog {
    private static final String TAG = NoticeDialog.class.getName();

    private final UIView.UIViewListener listener;

    public NoticeDialog(final Activity activity, int theme, String serverUrl, String gameInfoUrl,
                        NoticeViewConfiguration configuration, final UIView.UIViewListener listener) {
        super(activity, theme);
        this.listener = listener;

        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links of the game's own and the purchase scheme leave the page as deep links.
                Uri uri = Uri.parse(url);
                // The check is case-sensitive, and a URL with no scheme fails it, so both take the
                // deep-link path.
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                NoticeDeepLinkManager.startDeepLink(uri);
                // Returning true stops the WebView from loading the URL itself.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "onReceivedError : " + errorCode + " " + description + " " + failingUrl);
                // The listener is optional; when set, onFailed comes once for each error the
                // WebView reports.
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });

        Button notToday = new Button(activity);
        notToday.setText(Utils.getResourceId(activity, "string", "uiview_notice_not_today"));
        notToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notice compares this with today before it shows the intro notice again.
                String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                // The key is the session's noticeUrl, not serverUrl, so a reader must look the day
                // up with that same URL.
                NoticeDataManager.saveTransactions(activity.getApplicationContext(), SessionImpl.getInstance().getUrl("noticeUrl"), today);
                dismiss();
            }
        });

        Button close = new Button(activity);
        close.setText(Utils.getResourceId(activity, "string", "uiview_notice_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LinearLayout buttons = new LinearLayout(activity);
        // Width 0 with weight 1 for each button splits the row into two equal halves.
        buttons.addView(notToday, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(close, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the WebView all the height the button row leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(buttons);
        setContentView(layout);
        onConfigurationChanged();

        Log.d(TAG, "load " + serverUrl);
        // Loading comes last, after the client is set, so the first page's links and errors
        // already pass through it.
        webView.loadUrl(serverUrl);
    }

    public void onConfigurationChanged() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the dialog is gone the next show is no longer a second call.
        Notice.getInstance().setIsCalledNotice(false);
    }

    @Override
    public void show() {
        super.show();
        if (listener != null) {
            // Called after super.show, so the dialog is already on screen when the listener hears
            // of it.
            listener.onOpened();
        }
    }
}
