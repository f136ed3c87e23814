package com.zalvovan.sknightsjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/**
 * The start example: with the platform server stand-in running, the program starts, its session
 * signs the device in, and the engine receives start-up and frames.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startsTheEngine() throws Exception
	{
		PlatformServer server = PlatformServer.start();
		MainActivity activity = Engine.start();
		PlatformServer.await(() -> SessionImpl.getInstance().getStatus() == SessionStatus.INITIALIZED);
		System.out.println("session: player " + activity.session.getPlayerID());
		assertFalse(activity.session.getPlayerID().isEmpty());
		Engine.frame();
		Engine.frame();
		assertEquals(1, java.util.Collections.frequency(Engine.lines(), "InitializeGame 0 0 " + MainActivity.workingdir));
		assertTrue(Engine.lines().contains("OnGameScreenResize 1920 1080"));
		assertTrue(Engine.lines().get(Engine.lines().size() - 1).startsWith("RenderGame "));
		server.stop();
	}
}
