package com.zalvovan.sknightsjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start example: the program starts and the engine receives start-up and frames. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startsTheEngine() throws Exception
	{
		Engine.start();
		Engine.frame();
		Engine.frame();
		assertEquals(1, java.util.Collections.frequency(Engine.lines(), "InitializeGame 0 0 " + MainActivity.workingdir));
		assertTrue(Engine.lines().contains("OnGameScreenResize 1920 1080"));
		assertTrue(Engine.lines().get(Engine.lines().size() - 1).startsWith("RenderGame "));
	}
}
