package com.zalvovan.uiview;

/**
 * Code 0 for an open or a close; a failure carries the detail code shown in the error dialog.
 */
public class WebViewResult {
    public final int code;
    public final String message;

    public WebViewResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
