/*
 * Drives ZalvovanUI's show methods on the instance MainActivity holds, under Robolectric with a
 * PlatformServer started for each test. Each check follows the same steps: call a show method, run
 * an engine frame, confirm that the latest dialog shows the expected page, click a button, and
 * compare the system messages the engine received. Setup waits for the session to reach
 * INITIALIZED before taking the UI, then clears the engine's lines so that startup output never
 * reaches a check. messages() also clears the lines, so each comparison sees only what happened
 * since the one before.
 */
package com.zalvovan.sknightsjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.webview.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

/** ZalvovanUI's jobs, called as the engine calls them on the instance MainActivity holds. */
@RunWith(RobolectricTestRunner.class)
public class ZalvovanUITest
{
	/**
	 * The two messages a reported close produces, in this order; the promotion terms page and the
	 * game review's negative button give exactly these, and the intro notice adds two more after
	 * them.
	 */
	private static final List<String> CLOSED = List.of("MarblePop Close Popup", "ReceiveCouponReward Success true");

	private PlatformServer server;
	private ZalvovanUI ui;

	@Before
	public void start() throws Exception
	{
		server = PlatformServer.start();
		MainActivity activity = Engine.start();
		// The UI is taken only once MainActivity's session has started, so the show calls below do
		// not run against a session that is still starting.
		PlatformServer.await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED);
		ui = activity.nmUI;
		// Drops the lines written during startup so that the first messages() call returns only
		// what the test caused.
		Engine.clear();
	}

	@After
	public void stop()
	{
		server.stop();
	}

	/** The system messages that reached the engine, without the method name. */
	private static List<String> messages()
	{
		// A frame is run first so that messages still queued for the engine are in the lines read
		// below.
		Engine.frame();
		List<String> messages = new ArrayList<>();
		for (String line : Engine.lines())
		{
			// The prefix "OnGameSystemMessage " is 20 characters long, so "OnGameSystemMessage
			// ShowPopup" becomes "ShowPopup".
			if (line.startsWith("OnGameSystemMessage ")) messages.add(line.substring(20).trim());
		}
		Engine.clear();
		return messages;
	}

	private static Dialog shown(String page)
	{
		Engine.frame();
		// The newest dialog must be showing, and its web view's last loaded URL must end with the
		// page path, for example "/notice/sknightsjp/intro".
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String url = shadowOf((android.webkit.WebView) dialog.findViewById(R.id.nm_webview_webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith(page));
		return dialog;
	}

	private static void click(Dialog dialog, int id)
	{
		// performClick returns true only when the view has a click listener; the frame afterwards
		// lets the close run, after which the dialog must be hidden.
		assertTrue(dialog.findViewById(id).performClick());
		Engine.frame();
		assertFalse(dialog.isShowing());
	}

	// Closing the intro notice reports the close and opens the popup; "not show today" stores the
	// day and closes, and on that day the notice counts as closed without showing.
	@Test
	public void introNotice()
	{
		// The list is copied because List.of gives an immutable list and the intro notice needs
		// two more entries.
		List<String> closed = new ArrayList<>(CLOSED);
		closed.add("ShowEnterButton isHide false");
		closed.add("ShowPopup");

		ui.showNoticeView(1);
		click(shown("/notice/sknightsjp/intro"), R.id.nm_webview_close);
		assertEquals(closed, messages());

		ui.showNoticeView(1);
		Dialog notice = shown("/notice/sknightsjp/intro");
		// The "not show today" checkbox closes the notice with the same messages that the close
		// button sends.
		click(notice, R.id.nm_webview_not_show_today_checkbox);
		assertEquals(closed, messages());

		// On the stored day the notice sends the full close sequence without opening. assertSame
		// confirms that no new dialog was created after the earlier one.
		ui.showNoticeView(1);
		assertEquals(closed, messages());
		assertSame(notice, ShadowDialog.getLatestDialog());
	}

	@Test
	public void inGameNoticeCouponAndCustomerSupport()
	{
		ui.showNoticeView(0);
		click(shown("/notice/sknightsjp/ingame"), R.id.nm_webview_close);
		// Closing the in-game notice reports nothing to the engine, unlike the intro notice.
		assertEquals(List.of(), messages());
		ui.showCouponView();
		click(shown("/webview/sknightsjp/coupon"), R.id.nm_webview_close);
		ui.showCustomerSupportView();
		click(shown("/webview/sknightsjp/customerSupport"), R.id.nm_webview_close);
		assertEquals(List.of(), messages());
	}

	// Promotion, game review, exit and terms go through UIView.show, and each listener's calls reach
	// the engine as written.
	@Test
	public void uiViews()
	{
		// Promotion location 1 sends no system message, while the terms location opens the terms
		// page and reports a close.
		ui.showPromotionView(1);
		assertEquals(List.of(), messages());
		ui.showPromotionView(TermsOfService.TERMS_OF_SERVICE);
		click(shown("/webview/sknightsjp/terms"), R.id.nm_webview_close);
		assertEquals(CLOSED, messages());
		// Terms reached through the promotion path leave isTermsViewOK false; the same page opened
		// by showTermsOfServiceView sets it true below.
		assertFalse(ui.isTermsViewOK);

		ui.showGameReviewView();
		Engine.frame();
		AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
		review.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(CLOSED, messages());

		ui.showExitView();
		Engine.frame();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// Checks that exit shows an alert of its own, not the review alert that is still the
		// latest one.
		assertNotSame(review, exit);
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(List.of(), messages());

		ui.showTermsOfServiceView();
		click(shown("/webview/sknightsjp/terms"), R.id.nm_webview_close);
		assertTrue(ui.isTermsViewOK);
		assertEquals(List.of(), messages());
	}
}
