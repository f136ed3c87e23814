/*
 * Opens the terms page through WebView with default screen settings and passes its events on to
 * the UIView listener. OPENED, CLOSED and FAILED map to onOpened, onClosed and onFailed.
 * setLocation stores the base in TERMS_OF_SERVICE, and the instance is a lazily created singleton.
 */
package com.zalvovan.uiview;


import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.contents.Contents;

/**
 * Shows the terms of service page in the web view kit.
 */
public class TermsOfService implements IUIView {
    public static int TERMS_OF_SERVICE;

    private static final String TAG = TermsOfService.class.getName();

    private TermsOfService() {
    }

    private static class TermsOfServiceHolder {
        static final TermsOfService instance = new TermsOfService();
    }

    public static TermsOfService getInstance() {
        return TermsOfServiceHolder.instance;
    }

    @Override
    public void setLocation(int base, int baseIndex) {
        TERMS_OF_SERVICE = base;
        Log.i(TAG, "TermsOfService: " + TERMS_OF_SERVICE);
    }

    @Override
    public void show(int interfaceUID, final UIView.UIViewListener listener) {
        // The page address is the session's "webviewUrl" entry followed by the game code and
        // "terms". When that entry is missing, WebView reports FAILED, which reaches onFailed
        // here.
        WebView.contents(new Contents("webviewUrl", "terms", new WebViewConfig.Value())).listener(new OnWebViewEventListener() {
            @Override
            public void onEvent(WebViewState webViewState, WebViewResult webViewResult) {
                // With no listener every event is dropped, but the page itself still opens.
                if (listener == null) {
                    return;
                }
                switch (webViewState) {
                    case OPENED:
                        listener.onOpened();
                        break;
                    case CLOSED:
                        listener.onClosed();
                        break;
                    case FAILED:
                        listener.onFailed();
                        break;
                }
            }
        }).show();
    }

    // The page's dialog is closed by its own close button.
    @Override
    public void close() {
    }
}
