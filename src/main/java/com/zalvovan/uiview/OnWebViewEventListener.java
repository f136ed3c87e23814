/*
 * Receives each open, close or failure event of a web view page.
 */
package com.zalvovan.uiview;

public interface OnWebViewEventListener {
    void onEvent(WebViewState webViewState, WebViewResult webViewResult);
}
