/*
 * The kinds of event a web view page reports to its listener.
 */
package com.zalvovan.uiview;

public enum WebViewState {
    OPENED,
    CLOSED,
    FAILED
}
