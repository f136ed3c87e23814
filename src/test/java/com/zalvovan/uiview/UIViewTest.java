package com.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;

import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.plugin.IPlugin;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.sknightsjp.Engine;
import com.zalvovan.uiview.notice.NoticeDeepLinkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

/** The UI-view plug-ins' jobs, through UIView.show and the deep links MainActivity receives. */
@RunWith(RobolectricTestRunner.class)
public class UIViewTest {
    private PlatformServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private final UIView.UIViewListener listener = new UIView.UIViewListener() {
        @Override public void onOpened() { events.add("opened"); }
        @Override public void onClosed() { events.add("closed"); }
        @Override public void onFailed() { events.add("failed"); }
        @Override public void onRewarded() { events.add("rewarded"); }
    };

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        activity = Engine.start();
        Notice.setViewConfiguration(null);
        Notice.getInstance().setIsCalledNotice(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn() throws Exception {
        assertTrue(Session.createSession(activity));
        PlatformServer.await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED && Notice.getInstance().isInit);
    }

    /** Shows the location and waits for the listener's next call. */
    private String show(int location) throws Exception {
        events.clear();
        UIView.show(location, listener);
        PlatformServer.await(() -> !events.isEmpty());
        return events.get(0);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String pageUrl() {
        return shadowOf(find(dialog().getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
    }

    private static void press(String text) {
        find(dialog().getWindow().getDecorView(), Button.class, text).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void introNoticeWaitsForTheSessionThenChecksSkipCountCountAndNotToday() throws Exception {
        assertTrue(Session.createSession(activity));
        // Asked before the session is signed in: runs after it; the first sign-in is skipped.
        UIView.show(Notice.INTRO, listener);
        PlatformServer.await(() -> !events.isEmpty());
        assertEquals("[closed]", events.toString());
        assertNull(dialog());

        signIn();
        signIn();
        signIn();
        assertEquals("no notice board: count error", "failed", show(Notice.INTRO));

        server.notices.put("sknightsjp", 0);
        signIn();
        assertEquals("closed", show(Notice.INTRO));
        assertNull(dialog());

        server.notices.put("sknightsjp", 2);
        signIn();
        Notice.setViewConfiguration(new NoticeViewConfiguration.Builder().setJSONObject(new JSONObject("{\"useRotation\":true}")).build());
        int orientation = activity.getRequestedOrientation();
        assertEquals("opened", show(Notice.INTRO));
        assertEquals(server.url + "/notice/sknightsjp/list", pageUrl());
        String cookies = CookieManager.getInstance().getCookie(pageUrl());
        assertTrue(cookies, cookies.contains("playerId=" + SessionImpl.getInstance().getPlayerID()));
        assertTrue(cookies, cookies.contains("gameToken=" + SessionImpl.getInstance().getGameToken()));
        assertTrue(cookies, cookies.contains("storeType=google"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertEquals("second call while one shows", "failed", show(Notice.INTRO));
        events.clear();
        press("Close");
        assertEquals("[closed]", events.toString());
        assertEquals(orientation, activity.getRequestedOrientation());

        assertEquals("opened", show(Notice.INTRO));
        events.clear();
        press("Not today");
        assertEquals("[closed]", events.toString());
        Dialog notToday = dialog();
        assertEquals("closed", show(Notice.INTRO));
        assertEquals(notToday, dialog());

        // The in-game notice has neither check; the activity's end closes it.
        assertEquals("opened", show(Notice.INGAME));
        assertTrue(dialog().isShowing());
        Engine.controller.pause().stop().destroy();
        assertFalse(dialog().isShowing());
        assertEquals(1, server.logs.stream().filter(log -> "Notice".equals(log.get("kitName"))).count());
    }

    @Test
    public void deepLinksShowAndCloseTheNoticeAndInformThroughTheirUris() throws Exception {
        server.extensions.put("promo", "spring");
        signIn();
        String scheme = NoticeDeepLinkManager.getScheme();
        Engine.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://notice/show?location=" + Notice.INGAME
                + "&callback=" + Uri.encode("game://cb") + "&close=" + Uri.encode("game://closed"))));
        assertTrue(dialog().isShowing());
        assertEquals(scheme + "://app.event.manager/inform?kit=notice&uiviewstate=0", activity.getIntent().getDataString());
        assertEquals("game://cb?kit=notice&uiviewstate=0", nextStarted());

        // A purchase link on the page goes to the system.
        String purchase = NoticeDeepLinkManager.getPurchaseUri("track1", "prod1").toString();
        assertEquals("nmiapsknightsjp://purchase?storeType=google&gameCode=sknightsjp&productCode=prod1&playerId="
                + SessionImpl.getInstance().getPlayerID() + "&trackingId=track1&pMode=WV&callbackUri=app.event.manager%2Fpurchase&promo=spring", purchase);
        WebView page = find(dialog().getWindow().getDecorView(), WebView.class, null);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, purchase));
        assertEquals(purchase, nextStarted());

        Engine.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://notice/close")));
        idle();
        assertFalse(dialog().isShowing());
        assertEquals(scheme + "://app.event.manager/inform?kit=notice&uiviewstate=1", activity.getIntent().getDataString());
        assertEquals("game://cb?kit=notice&uiviewstate=1", nextStarted());
        assertEquals("game://closed", nextStarted());

        Dialog closed = dialog();
        for (String refused : Arrays.asList("/show?location=7", "/show?location=x", "/open")) {
            Engine.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://notice" + refused)));
            assertEquals(refused, closed, dialog());
            assertNull(refused, nextStarted());
        }
        assertEquals("game://page?a=1&close=" + Uri.encode(scheme + "://notice/close"), NoticeDeepLinkManager.appendCloseUri("game://page?a=1").toString());
    }

    /** Stands in for the notification kit, which this program does not hold. */
    static class NotificationKit implements IPlugin, ITransfer {
        final List<Transfer.TransferMessage> received = new ArrayList<>();
        @Override public String getKitName() { return "notification"; }
        @Override public void onReceived(Transfer.TransferMessage message) { received.add(message); }
        @Override public void onResume() { }
        @Override public void onPause() { }
        @Override public void onStop() { }
        @Override public void onDestroy() { }
        @Override public void onConfigurationChanged(Configuration newConfig) { }
        @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    }

    private static void reply(Transfer.TransferMessage request, int requestCode, int resultCode, String... keys) {
        Transfer.TransferMessage reply = new Transfer.TransferMessage();
        reply.sender = "notification";
        reply.receiver = request.sender;
        reply.action = request.action;
        reply.requestCode = requestCode;
        reply.resultCode = resultCode;
        reply.resultData = new Bundle();
        reply.resultData.putStringArrayList("serviceDataKeys", new ArrayList<>(Arrays.asList(keys)));
        assertEquals(0, Transfer.send(reply));
    }

    @Test
    public void transferRepliesAddNewSequencesAndTheReadReplyClearsThem() throws Exception {
        signIn();
        NotificationKit kit = new NotificationKit();
        ActivityManager.getInstance().addPlugin(kit);
        try {
            UIView.show(Notice.INGAME, listener);
            Transfer.TransferMessage details = kit.received.get(0);
            assertEquals("notification/serviceDataKey/details", details.action);
            reply(details, details.requestCode + 1, 0, "x");
            reply(details, details.requestCode, 1, "y");
            assertNull("mismatched or failed replies are ignored", dialog());
            reply(details, details.requestCode, 0, "a", "b");
            assertEquals(server.url + "/notice/sknightsjp/list?newSeqs=a,b", pageUrl());

            press("Close");
            Transfer.TransferMessage read = kit.received.get(1);
            assertEquals("notification/read", read.action);
            assertEquals(Arrays.asList("a", "b"), read.requestParams.getStringArrayList("serviceDataKeys"));
            reply(read, read.requestCode, 0);
        } finally {
            ActivityManager.getInstance().getPlugins().remove(kit);
        }
        // Without the kit the notice shows at once, and the read keys are gone.
        assertEquals("opened", show(Notice.INGAME));
        assertEquals(server.url + "/notice/sknightsjp/list", pageUrl());
    }

    @Test
    public void gameReviewOpensTheStorePageAndExitEndsTheGame() throws Exception {
        signIn();
        assertEquals("failed", show(999));

        assertEquals("opened", show(GameReview.GAME_REVIEW));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("[opened, closed]", events.toString());

        UIView.show(Exit.EXIT, null);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
