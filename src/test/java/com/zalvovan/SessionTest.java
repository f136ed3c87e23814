package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.StandIn;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.googleplus.GooglePlusImpl;
import com.zalvovan.sknightsjp.Engine;
import com.zalvovan.storage.ChannelDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

/** The session's jobs, run from Session.createSession through GooglePlusImpl and GoogleAuth. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private PlatformServer server;
    private Activity activity;
    private List<Session.ChannelConnectOption> options;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        // Each test is a new process: no Google client yet.
        ReflectionHelpers.setField(GooglePlusImpl.getInstance(), "googleAuth", null);
        server = PlatformServer.start();
        activity = Engine.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Session startSession() throws Exception {
        assertTrue(Session.createSession(activity));
        PlatformServer.await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED);
        return Session.getInstance();
    }

    /** Answers the Google sign-in screen the SDK opened: picks the device account or backs out. */
    private void answerSignInScreen(boolean pick) throws Exception {
        PlatformServer.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, pick ? Activity.RESULT_OK : Activity.RESULT_CANCELED, StandIn.signInResult(pick));
    }

    private Result connect(Session session, Boolean pick) throws Exception {
        AtomicReference<Result> result = new AtomicReference<>();
        session.connectToChannel("GooglePlus", (r, optionList) -> {
            options = optionList;
            result.set(r);
        });
        if (pick != null) {
            answerSignInScreen(pick);
        }
        PlatformServer.await(() -> result.get() != null);
        return result.get();
    }

    private Result select(Session session, Session.ChannelConnectOption option) throws Exception {
        AtomicReference<Result> result = new AtomicReference<>();
        session.selectChannelConnectOption(option, result::set);
        PlatformServer.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void deviceSignsInAndRunsQueuedWork() throws Exception {
        assertTrue(Session.createSession(activity));
        SessionImpl impl = SessionImpl.getInstance();
        assertEquals(SessionStatus.INITIALIZING, impl.getStatus());
        List<String> ran = new ArrayList<>();
        impl.getQueue().add(() -> ran.add(impl.getPlayerID()));
        PlatformServer.await(() -> impl.getStatus() == SessionStatus.INITIALIZED);

        Session session = Session.getInstance();
        String playerID = server.devices.get(impl.getDeviceKey());
        assertEquals(playerID, session.getPlayerID());
        assertEquals(server.tokens.get(playerID), session.getGameToken());
        assertEquals(List.of(playerID), ran);
        assertEquals(server.url + "/notice", impl.getUrl("noticeUrl"));

        AtomicReference<Result> result = new AtomicReference<>();
        session.connectToChannel("Facebook", (r, optionList) -> result.set(r));
        assertEquals(196611, result.get().getCode());
    }

    @Test
    public void connectMapsBindsAndDisconnectClears() throws Exception {
        Session session = startSession();
        StandIn.setDeviceAccount("acct-1", "g-player-1", "Knight", "auth-1");
        assertEquals(0, connect(session, true).getCode());
        String playerID = session.getPlayerID();
        assertEquals("g-player-1", session.getChannelID("GooglePlus"));
        assertEquals(playerID, server.bindings.get("5:g-player-1"));
        assertEquals(playerID, server.googleMappings.get("g-player-1"));

        AtomicReference<Result> result = new AtomicReference<>();
        session.disconnectFromChannel("GooglePlus", result::set);
        PlatformServer.await(() -> result.get() != null);
        assertEquals(0, result.get().getCode());
        assertNull(session.getChannelID("GooglePlus"));
        assertNull(ChannelDataManager.getConnectedChannelID(activity, "GooglePlus"));
        assertNull(ChannelDataManager.getChannelToken(activity, "GooglePlus"));
        assertTrue(server.bindings.isEmpty());

        // The mapping is cached on the device: the next sign-in does not ask the server again.
        server.googleMappings.clear();
        assertEquals(0, connect(session, true).getCode());
        assertTrue(server.googleMappings.isEmpty());
        assertEquals(playerID, server.bindings.get("5:g-player-1"));
    }

    @Test
    public void conflictsOfferTwoOptionsAndSelectingActsOnThem() throws Exception {
        Session session = startSession();
        String me = session.getPlayerID();
        StandIn.setDeviceAccount("acct-1", "g-player-1", "Knight", "auth-1");

        // This player already holds another Google ID.
        server.bindings.put("5:g-old", me);
        assertEquals(327683, connect(session, true).getCode());
        assertEquals(me, options.get(0).getPlayerID());
        assertEquals("g-old", options.get(0).getChannelID());
        assertNull(options.get(1).getPlayerID());
        assertEquals("g-player-1", options.get(1).getChannelID());
        assertNull(session.getChannelID("GooglePlus"));

        // Option 0 keeps this player and leaves the Google account out of the channel.
        assertEquals(0, select(session, options.get(0)).getCode());
        assertEquals(me, session.getPlayerID());
        assertNull(ChannelDataManager.getConnectedChannelID(activity, "GooglePlus"));

        // The Google ID belongs to another player.
        server.bindings.put("5:g-player-1", "OTHER");
        assertEquals(327682, connect(session, true).getCode());
        assertEquals(me, options.get(0).getPlayerID());
        assertEquals("OTHER", options.get(1).getPlayerID());
        assertSame("GooglePlus", options.get(1).getChannelName());

        // Option 1 moves this device's session to that player.
        assertEquals(0, select(session, options.get(1)).getCode());
        assertEquals("OTHER", session.getPlayerID());
        assertEquals(server.tokens.get("OTHER"), session.getGameToken());
        assertEquals("OTHER", server.devices.get(SessionImpl.getInstance().getDeviceKey()));
        assertEquals("g-player-1", session.getChannelID("GooglePlus"));
    }

    @Test
    public void cancelledSignInAndMissingManifestIDsFail() throws Exception {
        Session session = startSession();
        StandIn.setDeviceAccount("acct-1", "g-player-1", "Knight", "auth-1");
        assertEquals(131073, connect(session, false).getCode());
        assertNull(session.getChannelID("GooglePlus"));

        Context app = activity.getApplicationContext();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("google.client.id");
        Result result = connect(session, null);
        assertEquals(65538, result.getCode());
        assertTrue(result.getMessage().contains("clientID not found"));
    }

    @Test
    public void nextStartSignsInSilentlyUnlessTheStoredIDDiffers() throws Exception {
        Session session = startSession();
        StandIn.setDeviceAccount("acct-1", "g-player-1", "Knight", "auth-1");
        assertEquals(0, connect(session, true).getCode());

        ReflectionHelpers.setField(GooglePlusImpl.getInstance(), "googleAuth", null);
        Session next = startSession();
        PlatformServer.await(() -> "g-player-1".equals(next.getChannelID("GooglePlus")));
        assertTrue(GooglePlus.getGoogleAPIClient().isConnected());

        ChannelDataManager.setConnectedChannelID(activity, "GooglePlus", "g-someone-else");
        AtomicReference<Result> result = new AtomicReference<>();
        GooglePlusImpl.getInstance().autoSignIn((r, channelName) -> result.set(r));
        PlatformServer.await(() -> result.get() != null);
        assertEquals(65537, result.get().getCode());
        assertFalse(GooglePlus.getGoogleAPIClient().isConnected());
    }

    @Test
    public void profileAndAuthenticateNeedASignIn() throws Exception {
        AtomicReference<Result> result = new AtomicReference<>();
        assertTrue(Session.createSession(activity));
        GooglePlusImpl.getInstance().authenticate(activity, result::set);
        assertEquals(196609, result.get().getCode());
        GooglePlus.requestMyProfile((r, profile) -> result.set(r));
        assertEquals(196609, result.get().getCode());
        StandIn.setPlayServicesAvailable(false);
        GooglePlus.requestMyProfile((r, profile) -> result.set(r));
        assertEquals(1, result.get().getCode());
        StandIn.setPlayServicesAvailable(true);

        PlatformServer.await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED);
        StandIn.setDeviceAccount("acct-1", "g-player-1", "Knight", "auth-1");
        result.set(null);
        GooglePlusImpl.getInstance().authenticate(activity, result::set);
        answerSignInScreen(true);
        PlatformServer.await(() -> result.get() != null);
        assertEquals(0, result.get().getCode());

        AtomicReference<GooglePlus.GooglePlusProfile> profile = new AtomicReference<>();
        GooglePlus.requestMyProfile((r, p) -> profile.set(p));
        assertEquals(Session.getInstance().getPlayerID(), profile.get().getPlayerID());
        assertEquals("g-player-1", profile.get().getGooglePlusID());
        assertEquals("Knight", profile.get().getNickname());
    }
}
