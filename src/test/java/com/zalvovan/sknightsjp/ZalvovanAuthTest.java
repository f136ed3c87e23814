/*
 * Drives ZalvovanAuth through Facebook, GooglePlus and EveryZalvovan connections, conflicts with
 * other players, failures, HTTP requests and invites, checking the exact OnGameSystemMessage
 * sequences the engine receives. setUp resets StandIn, clears the Google client and the Facebook
 * token, starts PlatformServer and the activity, and waits for an INITIALIZED session. It then
 * records the device player in me, sets ANDROID_ID and clears the engine log. until waits for a
 * line, plays a frame, keeps only system messages and clears the log, so consecutive calls return
 * disjoint batches. server.bindings shows which player each channel account is bound to.
 */
package com.zalvovan.sknightsjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.google.android.gms.StandIn;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.googleplus.GooglePlusImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nmss.app.NmssSa;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

/** ZalvovanAuth's jobs as the engine calls them on MainActivity.sMainActivity.nmAuth. */
@RunWith(RobolectricTestRunner.class)
public class ZalvovanAuthTest
{
	private PlatformServer server;
	private MainActivity activity;
	private ZalvovanAuth auth;
	/**
	 * Player id the device session holds before any channel connects; conflict tests check it is
	 * kept or replaced.
	 */
	private String me;

	@Before
	public void setUp() throws Exception
	{
		StandIn.reset();
		ReflectionHelpers.setField(GooglePlusImpl.getInstance(), "googleAuth", null);
		AccessToken.setCurrentAccessToken(null);
		server = PlatformServer.start();
		activity = Engine.start();
		activity.javaIsInDebugMode = false;
		auth = activity.nmAuth;
		PlatformServer.await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED);
		me = activity.session.getPlayerID();
		// The device id that comes back as the first argument of CheckResetMarathon.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		// Drops start-up output so the first until sees only the test's own messages.
		Engine.clear();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private static String m(String... parts)
	{
		// Empty parts still add their separators, so m("A", "", "") yields the name followed by
		// two spaces, matching messages sent with empty arguments.
		return "OnGameSystemMessage " + String.join(" ", parts);
	}

	private static String userData(String playerID)
	{
		// The double space before the player id is an empty argument. After it come the channel
		// id, the name, and the large and small picture addresses built from fb-1.
		return "OnGameSystemMessageManyValue KakaoUserData  " + playerID + ",fb-1,Kim,https://graph.facebook.com/fb-1/picture?type=large,"
				+ "https://graph.facebook.com/fb-1/picture?type=small";
	}

	/** The system messages that reached the engine until the last one arrives; then clears. */
	private static List<String> until(String last) throws Exception
	{
		// Fails with the awaited line as its message if that line never arrives.
		assertTrue(last, Engine.await(last));
		// An extra frame flushes anything queued alongside the awaited line before the log is
		// read.
		Engine.frame();
		List<String> messages = new ArrayList<>();
		for (String line : Engine.lines())
		{
			if (line.startsWith("OnGameSystemMessage")) messages.add(line);
		}
		Engine.clear();
		return messages;
	}

	private void answerGoogleSignIn(boolean pick) throws Exception
	{
		PlatformServer.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// Cancelling answers RESULT_CANCELED with StandIn's failure data; picking answers
		// RESULT_OK with its success data.
		shadowOf(activity).receiveResult(screen.intent, pick ? Activity.RESULT_OK : Activity.RESULT_CANCELED, StandIn.signInResult(pick));
	}

	@Test
	public void facebookConnectsDuringLoginWithItsProfileAndDisconnectsAfter() throws Exception
	{
		// The activity starts in the login process, so this connection takes the login path and
		// ends it.
		assertTrue(activity.bLoginProcess);
		AccessToken.setCurrentAccessToken(new AccessToken("fb-1", "Kim"));
		auth.connectToChannel("Facebook", false);
		// On the login path, BeginMainActivityState follows SocialLoginOK and UpdateContents. Then
		// the saved channel 2 and the profile are sent.
		assertEquals(Arrays.asList(m("SocialLoginOK", "Facebook", "true"), m("UpdateContents", "", ""), m("BeginMainActivityState", "", ""),
				m("Setting", "Account.channel", "2"), m("KakaoUserDataOK", "", ""), userData(me)), until(userData(me)));
		assertFalse(activity.bLoginProcess);
		// The server now binds fb-1 to this device's player.
		assertEquals(me, server.bindings.get("2:fb-1"));
		assertEquals("fb-1", activity.session.getChannelID("Facebook"));

		auth.DisconnectFromChannel("Facebook");
		assertEquals(Arrays.asList(m("SocialLoginOK", "Facebook", "false"), m("UpdateContents", "", ""),
				m("OpenSocialConnectResultUI", "disconnect", "Facebook")), until(m("OpenSocialConnectResultUI")));
		// Disconnecting removes both the server binding and the session's channel id.
		assertTrue(server.bindings.isEmpty());
		assertNull(activity.session.getChannelID("Facebook"));
	}

	@Test
	public void everyZalvovanConnectsAfterLoginAndCheckSocialConnectReportsTheChannels() throws Exception
	{
		// Nothing connected: only the closing message, and no profile is asked for.
		assertFalse(auth.CheckSocialConnect());
		assertEquals(Arrays.asList(m("SocialLoginOK", "", "")), until(m("SocialLoginOK")));

		// Leaving the login state makes the next connect take the post-login path, which first
		// asks CheckResetMarathon.
		activity.BeginMainActivityState();
		// Registers the account against this device's key so the server can answer the
		// EveryZalvovan connect.
		server.addEveryZalvovanAccount("ez-1", "Lee", SessionImpl.getInstance().getDeviceKey());
		auth.connectToChannel("EveryZalvovan", false);
		assertEquals(Arrays.asList(m("BeginMainActivityState", "", ""), m("CheckResetMarathon", "android-1", me)), until(m("CheckResetMarathon")));
		assertEquals(me, server.bindings.get("3:ez-1"));
		// After passResetMarathon, the post-login path sends OpenSocialConnectResultUI instead of
		// BeginMainActivityState. It then saves channel 5 and sends the profile.
		auth.passResetMarathon("EveryZalvovan");
		// The profile image address takes a size suffix, large then small.
		String image = server.url + "/everyzalvovan/ez-1/image?size=";
		assertEquals(Arrays.asList(m("SocialLoginOK", "EveryZalvovan", "true"), m("UpdateContents", "", ""),
				m("OpenSocialConnectResultUI", "connect", "EveryZalvovan"), m("Setting", "Account.channel", "5"), m("KakaoUserDataOK", "", ""),
				"OnGameSystemMessageManyValue KakaoUserData  " + me + ",ez-1,Lee," + image + "large," + image + "small"),
				until("OnGameSystemMessageManyValue KakaoUserData"));

		AccessToken.setCurrentAccessToken(new AccessToken("fb-1", "Kim"));
		// The saved channel's profile, not Facebook's, is sent.
		auth.connectToChannel("Facebook", false);
		List<String> connected = until("OnGameSystemMessageManyValue KakaoUserData");
		// Index 2 is the result UI. Index 4 is the profile, still the saved channel's.
		assertEquals(m("OpenSocialConnectResultUI", "connect", "Facebook"), connected.get(2));
		assertTrue(connected.get(4).contains(",ez-1,Lee,"));

		// With no saved channel, the first connected one is saved and its profile requested.
		MainActivity.prefs.edit().remove("Account.channel").commit();
		// With the channel preference removed, each connected channel is reported and the empty
		// SocialLoginOK closes the list. Then the first connected channel, 2, is saved and its
		// profile sent.
		assertTrue(auth.CheckSocialConnect());
		assertEquals(Arrays.asList(m("SocialLoginOK", "Facebook", "true"), m("SocialLoginOK", "EveryZalvovan", "true"), m("SocialLoginOK", "", ""),
				m("Setting", "Account.channel", "2"), m("KakaoUserDataOK", "", ""), userData(me)), until(userData(me)));
	}

	@Test
	public void googlePlusConnectsAfterACancelAndInitializesPlayGames() throws Exception
	{
		StandIn.setDeviceAccount("acct-1", "g-1", "Knight", "auth-1");
		auth.connectToChannel("GooglePlus", false);
		// A cancelled pick produces the auto-connect cancel UI followed by the login-fail UI.
		answerGoogleSignIn(false);
		assertEquals(Arrays.asList(m("OpenAutoConnectCancelUI", "", ""), m("OpenLoginFailUI", "", "")), until(m("OpenLoginFailUI")));

		auth.connectToChannel("GooglePlus", false);
		answerGoogleSignIn(true);
		String icon = "content://com.google.android.gms.games/icon/g-1";
		// The games icon address fills both picture fields.
		assertEquals(Arrays.asList(m("SocialLoginOK", "GooglePlus", "true"), m("UpdateContents", "", ""), m("BeginMainActivityState", "", ""),
				m("Setting", "Account.channel", "4"), m("KakaoUserDataOK", "", ""),
				"OnGameSystemMessageManyValue KakaoUserData  " + me + ",g-1,Knight," + icon + "," + icon),
				until("OnGameSystemMessageManyValue KakaoUserData"));
		assertEquals(me, server.bindings.get("5:g-1"));
		// A successful GooglePlus connection also signs pgs in.
		assertTrue(activity.pgs.isSignedIn());

		// The plus-scope key is empty, so the mapping request is dropped.
		auth.processMappingGooglePID("g-2");
		// The empty list means no system message followed the call.
		assertEquals(Arrays.asList(), until(""));
	}

	@Test
	public void conflictDuringLoginKeepsThenSwitchesPlayer() throws Exception
	{
		// fb-1 already belongs to another player, so connecting asks the engine to compare the two
		// accounts instead of binding.
		server.bindings.put("2:fb-1", "P-LOGIN");
		AccessToken.setCurrentAccessToken(new AccessToken("fb-1", "Kim"));
		auth.connectToChannel("Facebook", false);
		assertEquals(Arrays.asList(m("AccountNameAndLevelReq", me, "P-LOGIN")), until(m("AccountNameAndLevelReq")));
		// Answer 0 keeps the current player: only the cancel UI follows, and the session still
		// holds me.
		auth.ReceiveAccountNameAndLevel(0);
		assertEquals(Arrays.asList(m("OpenAutoConnectCancelUI", "", "")), until(m("OpenAutoConnectCancelUI")));
		assertEquals(me, activity.session.getPlayerID());

		auth.connectToChannel("Facebook", false);
		until(m("AccountNameAndLevelReq"));
		// Answer 1 switches to the other player. During login, BeginMainActivityState comes first,
		// and both the session and NmssSa move to P-LOGIN.
		auth.ReceiveAccountNameAndLevel(1);
		assertEquals(Arrays.asList(m("BeginMainActivityState", "", ""), m("SocialLoginOK", "Facebook", "true"), m("UpdateContents", "", ""),
				m("Setting", "Account.channel", "2"), m("KakaoUserDataOK", "", ""), userData("P-LOGIN")), until(userData("P-LOGIN")));
		assertEquals("P-LOGIN", activity.session.getPlayerID());
		assertEquals("P-LOGIN", NmssSa.getInstObj().getPlayerID());
	}

	@Test
	public void conflictAfterLoginSwitchesPlayerAndSendsTheGameBackToLogin() throws Exception
	{
		activity.BeginMainActivityState();
		server.addEveryZalvovanAccount("ez-1", "Lee", SessionImpl.getInstance().getDeviceKey());
		server.bindings.put("3:ez-1", "P-OTHER");
		auth.connectToChannel("EveryZalvovan", false);
		assertEquals(m("CheckResetMarathon", "android-1", "P-OTHER"), until(m("CheckResetMarathon")).get(1));
		// Passing auth's own optionArray continues the connect that CheckResetMarathon paused,
		// which then reaches the conflict.
		auth.selectChannelConnectOption("EveryZalvovan", auth.optionArray);
		assertEquals(Arrays.asList(m("AccountNameAndLevelReq", me, "P-OTHER")), until(m("AccountNameAndLevelReq")));

		// 2 is folded onto option 1.
		auth.ReceiveAccountNameAndLevel(2);
		// After login, switching saves channel 5, disconnects from the game server, sends the game
		// back to login and reports each of the four channels as disconnected.
		assertEquals(Arrays.asList(m("Setting", "Account.channel", "5"), m("DisconnectGameServer", "", ""), m("GoBackToKakaoLogin", "", ""),
				m("KakaoNeedsLogin", "", ""), m("SocialLoginOK", "Facebook", "false"), m("SocialLoginOK", "AppleGameCenter", "false"),
				m("SocialLoginOK", "GooglePlus", "false"), m("SocialLoginOK", "EveryZalvovan", "false")), until(m("SocialLoginOK", "EveryZalvovan")));
		assertEquals(5, MainActivity.prefs.getInt("Account.channel", 0));
		assertEquals("P-OTHER", activity.session.getPlayerID());
	}

	@Test
	public void failuresOpenTheirUIAndSignInFaultsShowTheNotice() throws Exception
	{
		// No Facebook user logged in.
		auth.connectToChannel("Facebook", false);
		// Without a token only the login-fail UI appears, and no sign-in notice.
		assertEquals(Arrays.asList(m("OpenLoginFailUI", "", "")), until(m("OpenLoginFailUI")));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The server holds no binding to remove.
		auth.DisconnectFromChannel("Facebook");
		// With nothing to unbind, only the waiting popup is closed.
		assertEquals(Arrays.asList(m("CloseWaitingNativePopup", "", "")), until(m("CloseWaitingNativePopup")));

		server.bindings.put("2:fb-1", "P-OTHER");
		AccessToken.setCurrentAccessToken(new AccessToken("fb-1", "Kim"));
		auth.connectToChannel("Facebook", false);
		until(m("AccountNameAndLevelReq"));
		// Stopping the server makes the switch request fail. The sign-in notice is shown and the
		// player stays me.
		server.stop();
		auth.ReceiveAccountNameAndLevel(1);
		PlatformServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.embedded_msg_signin_fault), shadowOf(notice).getMessage().toString());
		assertEquals(me, activity.session.getPlayerID());

		// No answer from the server (65539): the notice and the login-fail UI.
		auth.connectToChannel("Facebook", false);
		assertEquals(Arrays.asList(m("OpenLoginFailUI", "", "")), until(m("OpenLoginFailUI")));
		// A new notice is shown rather than the earlier dialog being reused.
		assertNotSame(notice, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backToBackRequestsEachSendTheirOwnQuery() throws Exception
	{
		final List<String> received = new CopyOnWriteArrayList<>();
		for (String path : new String[] {"/pids", "/mapping"})
		{
			// Both routes record path and playerId. The comparison uses sets because the two
			// requests may finish in either order.
			server.route(path, request -> {
				received.add(request.path + " " + request.param("playerId"));
				return PlatformServer.ok(new JSONObject());
			});
		}
		HTTPManager http = new HTTPManager();
		// Two calls on one HTTPManager without waiting in between; each must reach the server with
		// its own query.
		http.RequestAndResponse(server.url + "/pids", "playerId=P1");
		http.RequestAndResponse(server.url + "/mapping", "playerId=P2");
		PlatformServer.await(() -> received.size() == 2);
		assertEquals(new HashSet<>(Arrays.asList("/pids P1", "/mapping P2")), new HashSet<>(received));
	}

	@Test
	public void facebookInvitesGoToTheFacebookAppWhenInstalled() throws Exception
	{
		// Without the Facebook app installed, nothing is started.
		auth.requestInviteFriends("Facebook", "Join", "all");
		assertNull(shadowOf(activity).getNextStartedActivity());

		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebookApp);
		// Channels other than Facebook start nothing, even with the app installed.
		auth.requestInviteFriends("Line", "Join", "all");
		assertNull(shadowOf(activity).getNextStartedActivity());
		auth.requestInviteFriends("Facebook", "Join", "all");
		Intent invite = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.katana", invite.getPackage());
		assertEquals("https://fb.me/YOUR_APP_LINK_ID", invite.getStringExtra(Intent.EXTRA_TEXT));
	}
}
