/*
 * Checks the web view screen that WebView.contents(...).listener(...).show() opens over
 * MainActivity, under Robolectric with a PlatformServer and a signed-in session. The show helper
 * idles the main looper and stores the newest dialog, its web view and that view's shadow, which
 * the other helpers and assertions all use, so it must run first. Page loads are simulated: load()
 * pushes a history entry and then calls the client's onPageStarted and onPageFinished, so the
 * screen updates its buttons as it would for a real load. Tests check view visibility, the WebView
 * shadow's invocation counts and the listener's states.
 */
package com.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.sknightsjp.Engine;
import com.zalvovan.uiview.contents.Contents;
import com.zalvovan.uiview.contents.Coupon;
import com.zalvovan.uiview.contents.CustomerSupport;
import com.zalvovan.uiview.contents.Notice;
import com.zalvovan.webview.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.PlatformServer;

/** The kit's screen, as the web view kit shows a page over MainActivity with the session signed in. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private PlatformServer server;
    private Activity activity;
    /**
     * The listener's states in the order they arrive; a normal open and close gives OPENED then
     * CLOSED.
     */
    private final List<WebViewState> events = new ArrayList<>();
    private Dialog dialog;
    private android.webkit.WebView page;
    private ShadowWebView shadow;

    @Before
    public void start() throws Exception {
        server = PlatformServer.start();
        activity = Engine.start();
        PlatformServer.await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void show(Contents contents) {
        // This WebView is the kit's class in this package; the Android view is always named in
        // full here.
        WebView.contents(contents).listener((state, result) -> events.add(state)).show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        page = dialog.findViewById(R.id.nm_webview_webview);
        shadow = shadowOf(page);
    }

    private int visibility(int id) {
        return dialog.findViewById(id).getVisibility();
    }

    private void click(int id) {
        assertTrue(dialog.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the view on a Robolectric canvas and counts the lines drawn, which serves as the
     * number of borders; the keyboard case expects two fewer.
     */
    private static int lines(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas).getLinePaintHistoryCount();
    }

    private void load(String url) {
        // The history entry comes first so that the back and forward checks made in the client
        // callbacks see the new page.
        shadow.pushEntryToHistory(url);
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(page, url, null);
        client.onPageFinished(page, url);
    }

    // Back and forward follow the history; refresh and stop swap while a page loads; browser and
    // share hand the page to other apps; the progress bar shows only while loading.
    @Test
    public void controllerBar() {
        show(new CustomerSupport.Home());
        assertEquals(List.of(WebViewState.OPENED), events);
        String url = shadow.getLastLoadedUrl();
        assertTrue(url, url.endsWith("/webview/sknightsjp/customerSupport"));
        assertEquals(View.VISIBLE, visibility(R.id.nm_webview_controller));
        assertEquals(View.VISIBLE, visibility(R.id.nm_webview_titlebar));

        // While a page is loading, the progress bar and stop button show and refresh is hidden.
        shadow.getWebViewClient().onPageStarted(page, url, null);
        assertEquals(View.VISIBLE, visibility(R.id.nm_webview_progressbar));
        assertEquals(View.VISIBLE, visibility(R.id.nm_webview_stop));
        assertEquals(View.GONE, visibility(R.id.nm_webview_refresh));
        load(url);
        assertEquals(View.GONE, visibility(R.id.nm_webview_progressbar));
        assertEquals(View.GONE, visibility(R.id.nm_webview_stop));
        // With a single history entry there is nothing to go back to, so back is disabled.
        assertFalse(dialog.findViewById(R.id.nm_webview_backpressed).isEnabled());

        load(url + "/faq");
        assertTrue(dialog.findViewById(R.id.nm_webview_backpressed).isEnabled());
        assertFalse(dialog.findViewById(R.id.nm_webview_forward).isEnabled());
        click(R.id.nm_webview_backpressed);
        // A finished load after going back makes the screen check the history again, which enables
        // forward.
        shadow.getWebViewClient().onPageFinished(page, url);
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(dialog.findViewById(R.id.nm_webview_forward).isEnabled());
        click(R.id.nm_webview_forward);
        assertEquals(1, shadow.getGoForwardInvocations());
        // The floating back button stays hidden beside the controller bar.
        assertEquals(View.GONE, visibility(R.id.nm_webview_floating_back));

        // Refresh reloads and swaps to the stop button; stop swaps back to refresh.
        click(R.id.nm_webview_refresh);
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(View.VISIBLE, visibility(R.id.nm_webview_stop));
        click(R.id.nm_webview_stop);
        assertEquals(View.VISIBLE, visibility(R.id.nm_webview_refresh));

        // The browser button starts ACTION_VIEW on the current URL; share starts ACTION_SEND with
        // the URL as EXTRA_TEXT.
        click(R.id.nm_webview_browser);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page.getUrl(), browser.getDataString());
        click(R.id.nm_webview_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(page.getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.nm_webview_close);
        assertFalse(dialog.isShowing());
        assertEquals(List.of(WebViewState.OPENED, WebViewState.CLOSED), events);
    }

    // Without the controller bar a floating back button follows the history; a load error swaps the
    // page for the error view, whose tap reloads it.
    @Test
    public void floatingBackAndErrorView() {
        show(new Coupon());
        // Coupon pages have no controller bar, so back navigation uses the floating button
        // instead.
        assertEquals(View.GONE, visibility(R.id.nm_webview_controller));
        String url = shadow.getLastLoadedUrl();
        load(url);
        assertEquals(View.GONE, visibility(R.id.nm_webview_floating_back));
        // The title bar text follows the title the chrome client receives.
        shadow.getWebChromeClient().onReceivedTitle(page, "Coupon");
        assertEquals("Coupon", ((android.widget.TextView) dialog.findViewById(R.id.nm_webview_title)).getText().toString());
        load(url + "/2");
        assertEquals(View.VISIBLE, visibility(R.id.nm_webview_floating_back));
        click(R.id.nm_webview_floating_back);
        assertEquals(1, shadow.getGoBackInvocations());

        // A request whose isForMainFrame answers true, so the error below counts as one for the
        // page itself.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? true : null);
        shadow.getWebViewClient().onPageStarted(page, url, null);
        // The error arrives between the start and the finish of the load; the finish must then
        // keep the error view and leave the page hidden.
        shadow.getWebViewClient().onReceivedError(page, request, null);
        shadow.getWebViewClient().onPageFinished(page, url);
        assertEquals(View.VISIBLE, visibility(R.id.nm_webview_error_layout));
        assertEquals(View.GONE, page.getVisibility());
        click(R.id.nm_webview_error_layout);
        assertEquals(1, shadow.getReloadInvocations());
        // A load that succeeds after the reload brings back the page and hides the error view.
        load(url);
        assertEquals(View.GONE, visibility(R.id.nm_webview_error_layout));
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    // The dimmed layout gives up its top and bottom margins and borders while the keyboard shows,
    // with the bars hidden, and takes its margins from the resources again on a configuration change.
    @Test
    public void dimmedLayoutFollowsKeyboardAndConfiguration() {
        show(new Notice.InGame());
        ViewGroup dimmed = dialog.findViewById(R.id.nm_webview_dimmed_area);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dimmed.getLayoutParams();
        // The expected margin is read from the resources so that it matches the layout's own
        // dimension.
        int vertical = activity.getResources().getDimensionPixelSize(R.dimen.nm_webview_dimmed_margin_vertical);
        assertEquals(vertical, params.topMargin);
        View root = dialog.findViewById(R.id.nm_webview_frame);
        int borders = lines(dimmed);

        // Insets with the keyboard visible remove the top margin, hide the close button and the
        // controller, and drop the top and bottom borders.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setVisible(WindowInsets.Type.ime(), true).build());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) dimmed.getLayoutParams()).topMargin);
        assertEquals(View.GONE, visibility(R.id.nm_webview_close));
        assertEquals(View.GONE, visibility(R.id.nm_webview_controller));
        assertEquals(borders - 2, lines(dimmed));

        // A configuration change restores the margins from the resources, even though the keyboard
        // was last reported as visible.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(vertical, ((ViewGroup.MarginLayoutParams) dimmed.getLayoutParams()).topMargin);
        // Showing and then hiding the keyboard must restore the bottom margin, the close button
        // and every border.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setVisible(WindowInsets.Type.ime(), true).build());
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setVisible(WindowInsets.Type.ime(), false).build());
        assertEquals(vertical, ((ViewGroup.MarginLayoutParams) dimmed.getLayoutParams()).bottomMargin);
        assertEquals(View.VISIBLE, visibility(R.id.nm_webview_close));
        assertEquals(borders, lines(dimmed));
    }

    // A page the session has no URL for shows the error dialog and fails.
    @Test
    public void pageWithoutUrlFails() {
        // The key "missingUrl" has no URL in the session, so the screen fails and shows an error
        // alert instead of a page.
        WebView.contents(new Contents("missingUrl", "page", new WebViewConfig.Value())).listener((state, result) -> events.add(state)).show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(WebViewState.FAILED), events);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("An unexpected error occurred. [1]", shadowOf(error).getMessage().toString());
    }
}
