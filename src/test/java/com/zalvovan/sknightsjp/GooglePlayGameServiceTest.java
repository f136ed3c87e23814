package com.zalvovan.sknightsjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.StandIn;
import com.zalvovan.GooglePlus;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.googleplus.GooglePlusImpl;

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

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGameServiceTest
{
	private static final String BOARD = "CgkIvIOOluYMEAIQBg";
	private PlatformServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception
	{
		StandIn.reset();
		StandIn.setDeviceAccount("account-1", "player-1", "Hero", "auth-1");
		// Each test is a new process: no Google client yet.
		ReflectionHelpers.setField(GooglePlusImpl.getInstance(), "googleAuth", null);
		server = PlatformServer.start();
		activity = Engine.start();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/** Connects GooglePlus, picking the device account on Google's sign-in screen, then hands its client to pgs as ZalvovanAuth does. */
	private GooglePlayGameService signIn() throws Exception
	{
		assertTrue(Session.createSession(activity));
		PlatformServer.await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED);
		AtomicReference<Result> result = new AtomicReference<>();
		Session.getInstance().connectToChannel("GooglePlus", (r, options) -> result.set(r));
		PlatformServer.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, StandIn.signInResult(true));
		PlatformServer.await(() -> result.get() != null);
		assertEquals(0, result.get().getCode());
		activity.pgs.initialize(GooglePlus.getGoogleAPIClient());
		Engine.clear();
		return activity.pgs;
	}

	/** What reached the engine since the last clear, once the queued messages are played. */
	private static List<String> received()
	{
		Engine.frame();
		Engine.frame();
		return Engine.lines();
	}

	private ShadowActivity.IntentForResult started()
	{
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void achievementsChangeOnlyWhileSignedIn() throws Exception
	{
		activity.pgs.unlockAchievement("a1");
		activity.pgs.incrementAchievement("a2", 2);
		activity.pgs.showAchievement();
		assertEquals("hidden", StandIn.achievementState("a1"));
		assertEquals(0, StandIn.achievementSteps("a2"));
		assertNull(started());

		GooglePlayGameService pgs = signIn();
		pgs.unlockAchievement("a1");
		pgs.revealAchievement("a3");
		pgs.incrementAchievement("a2", 2);
		pgs.incrementAchievement("a2", 3);
		pgs.setStepsAchievement("a4", 7);
		assertEquals("unlocked", StandIn.achievementState("a1"));
		assertEquals("revealed", StandIn.achievementState("a3"));
		assertEquals(5, StandIn.achievementSteps("a2"));
		assertEquals(7, StandIn.achievementSteps("a4"));
		pgs.showAchievement();
		ShadowActivity.IntentForResult screen = started();
		assertEquals(1, screen.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());
	}

	@Test
	public void questsAreListedAcceptedClearedAndClaimed() throws Exception
	{
		GooglePlayGameService pgs = signIn();
		pgs.retrievingQuests();
		assertTrue(received().contains("OnGameSystemMessageManyValue PGSQuestList 0 "));

		long start = System.currentTimeMillis() - 1000, end = start + 86400000L;
		StandIn.defineQuest("q1", "Slayer", "Defeat ten", "kill", 10, "50 gems", start, end);
		String times = "," + start + "," + end;
		Engine.clear();
		pgs.retrievingQuests();
		assertTrue(received().contains("OnGameSystemMessageManyValue PGSQuestList 1 q1,Slayer,Defeat ten,2,1,50 gems,0,10" + times));
		Engine.clear();
		pgs.acceptQuest("q1");
		assertTrue(received().contains("OnGameSystemMessageManyValue PGSQuestList 1 q1,Slayer,Defeat ten,3,2,50 gems,0,10" + times));

		Engine.clear();
		pgs.submitEvent("kill", 4);
		assertFalse(received().contains("OnGameSystemMessage PGSQuestClear  Slayer"));
		pgs.submitEvent("kill", 6);
		assertEquals(10, StandIn.eventCount("kill"));
		assertTrue(received().contains("OnGameSystemMessage PGSQuestClear  Slayer"));

		// The state pushed is the milestone's before the claim: 3, completed and not claimed.
		Engine.clear();
		pgs.OnPGSQuestCompleted("q1");
		assertTrue(received().contains("OnGameSystemMessage PGSQuestComplete 3 50 gems"));
		Engine.clear();
		pgs.OnPGSQuestCompleted("q1");
		assertTrue(received().stream().noneMatch(line -> line.contains("PGSQuestComplete")));

		pgs.showQuests();
		ShadowActivity.IntentForResult screen = started();
		assertEquals(0, screen.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_QUESTS", screen.intent.getAction());
	}

	private static boolean board(String entries)
	{
		for (String line : received())
		{
			if (line.replaceAll(",\\d{13}", "").equals("OnGameSystemMessageManyValue LeaderBoardInfo " + entries)) return true;
		}
		return false;
	}

	@Test
	public void leaderboardTakesScoresAndListsTheBest() throws Exception
	{
		String icon = "content://com.google.android.gms.games/icon/";
		StandIn.postScore(BOARD, "rival", "Rival", 500);
		GooglePlayGameService pgs = signIn();
		// No score yet: the fetched 0 plus -10 is negative, so nothing is submitted.
		pgs.ReportLeaderboardAddScore(-10);
		pgs.RequestLeaderBoardInfo();
		assertTrue(board("1 " + icon + "rival,1,0,rival,Rival,1,500"));

		pgs.ReportLeaderboard(120);
		Engine.clear();
		pgs.ReportLeaderboardAddScore(30);
		pgs.RequestLeaderBoardInfo();
		assertTrue(board("2 " + icon + "rival,1,0,rival,Rival,1,500," + icon + "player-1,1,0,player-1,Hero,2,150"));

		// RequestLeaderBoardInfo refreshes the score that the next addition starts from.
		StandIn.postScore(BOARD, "player-1", "Hero", 1000);
		pgs.RequestLeaderBoardInfo();
		Engine.clear();
		pgs.ReportLeaderboardAddScore(1);
		pgs.RequestLeaderBoardInfo();
		assertTrue(board("2 " + icon + "player-1,1,0,player-1,Hero,1,1001," + icon + "rival,1,0,rival,Rival,2,500"));
	}

	@Test
	public void gameScopeKeyIsTheSignedInPlayer() throws Exception
	{
		assertEquals("", activity.pgs.getGoogleGameScopeKey());
		assertEquals("player-1", signIn().getGoogleGameScopeKey());
	}
}
