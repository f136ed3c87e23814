package com.zalvovan.sknightsjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest
{
	private static String read(String path) throws Exception
	{
		// Trimmed, so a trailing newline in a copied file does not matter.
		return new String(Files.readAllBytes(new File(MainActivity.workingdir, path).toPath())).trim();
	}

	private static CustomGLSurfaceView view()
	{
		return CustomGLSurfaceView.sCustomView.get();
	}

	private static MotionEvent touch(int action, float... xy)
	{
		// Values pair up as x, y per pointer with ids from 0; e.g. (10, 10, 20, 20) gives pointer
		// 0 at 10,10 and pointer 1 at 20,20, and an odd last value is dropped.
		int n = xy.length / 2;
		int[] ids = new int[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			ids[i] = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, ids, coords, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void startUpCopiesAssetsAndSizesTheScreen() throws Exception
	{
		MainActivity activity = Engine.start();
		assertEquals("level=1", read("data/config.txt"));
		assertEquals("hello", read("readme.txt"));
		// The archive and the version file do not remain in the working directory after the copy.
		assertFalse(new File(MainActivity.workingdir, "data.zip").exists());
		assertFalse(new File(MainActivity.workingdir, "res_ver.txt").exists());
		// The 1080 by 1920 surface is reported with 1920 first, then 1080.
		assertTrue(Engine.lines().contains("OnGameScreenResize 1920 1080"));

		// A recreated context is reported, not initialized again; this vendor turns multisampling off.
		Engine.renderer.onSurfaceCreated(Engine.gl("Imagination Technologies"), null);
		// The second onSurfaceCreated leaves InitializeGame at one line.
		assertEquals(1, Collections.frequency(Engine.lines(), "InitializeGame 0 0 " + MainActivity.workingdir));
		assertTrue(Engine.lines().contains("OnGameGLContextRecreated"));
		assertFalse(MainActivity.prefs.getBoolean("useMultiSampling", true));

		view().PauseFrameTime();
		Engine.clear();
		Thread.sleep(30);
		Engine.frame();
		// While frame time is paused the frame reports a 0 delta despite the 30 ms sleep.
		assertEquals(Arrays.asList("RenderGame 0"), Engine.lines());
		view().ResumeFrameTime();
		Thread.sleep(30);
		Engine.clear();
		Engine.frame();
		// The delta is the line's second word, in seconds; after the 30 ms sleep it must be at
		// least 0.02.
		double delta = Double.parseDouble(Engine.lines().get(0).split(" ")[1]);
		assertTrue(delta >= 0.02 && delta < 1);
	}

	@Test
	public void touchesReachTheEngineWithDeltas() throws Exception
	{
		Engine.start();
		view().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 30));
		view().onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 15, 30));
		view().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10, 20, 20));
		view().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 10, 20, 25));
		view().onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 12, 10, 20, 25));
		Engine.clear();
		Engine.frame();
		// Single-pointer lines give action, x, y and the change since the last event, so the move
		// from 10,20 to 15,30 gives 5 10 and cancel comes as 1 with no change. Two-pointer lines
		// group ids, actions, xs, ys, dxs and dys: the first gives deltas equal to the positions,
		// and the move to 12,10 and 20,25 gives 2,0 and 0,5.
		assertEquals(Arrays.asList(
				"OnTouchEvent 0 10 20 0 0",
				"OnTouchEvent 2 15 30 5 10",
				"OnTouchEvent 1 15 30 0 0",
				"OnTouchEvent2 0,1 2,2 10,20 10,20 10,20 10,20",
				"OnTouchEvent2 0,1 2,2 12,20 10,25 2,0 0,5",
				"OnTouchEvent2 0,1 1,1 12,20 10,25 0,0 0,0"), Engine.lines().subList(0, 6));
	}

	@Test
	public void messagesFromAnyThreadReachTheEngineInOrder() throws Exception
	{
		final MainActivity activity = Engine.start();
		// The messages come from a worker thread, not the UI thread.
		Thread worker = new Thread(() -> {
			activity.PushSystemMessage("First", "key", "1");
			activity.PushSystemMessageManyValue("List", "key", new ArrayList<>(Arrays.asList("a", "b")));
			MainActivity.PushSystemMessageStatic("Second", "key", "2");
		});
		worker.start();
		worker.join();
		Engine.clear();
		Engine.frame();
		List<String> lines = Engine.lines();
		// Within the frame both single-value messages come before the many-value one although it
		// was pushed between them, and its values are joined by commas.
		assertEquals("OnGameSystemMessage First key 1", lines.get(0));
		assertEquals("OnGameSystemMessage Second key 2", lines.get(1));
		assertEquals("OnGameSystemMessageManyValue List key a,b", lines.get(2));
		Engine.clear();
		Engine.frame();
		assertFalse(Engine.lines().get(0).startsWith("OnGameSystemMessage"));
	}

	@Test
	public void textInputKeepsTheEngineTextInStep() throws Exception
	{
		MainActivity activity = Engine.start();
		EditText edit = (EditText) activity.findViewById(R.id.edit_text);
		CustomGLSurfaceView.openIMEKeyboard(0);
		Engine.frame();
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.append("h");
		edit.append("i");
		assertEquals("hi", awaitText("hi"));
		// Text set from the engine side replaces what was typed.
		CustomGLSurfaceView.setEnteredText("bye");
		Engine.frame();
		assertEquals("bye", awaitText("bye"));
		CustomGLSurfaceView.closeIMEKeyboard(0);
		Engine.frame();
		// Closing hides the field as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, edit.getVisibility());
	}

	// The text edits run on the GL thread, so the engine's copy catches up shortly after.
	private static String awaitText(String expected) throws Exception
	{
		String text = null;
		// Polls up to 100 times at 20 ms, about 2 seconds, and returns the last text seen even on
		// a mismatch so the assertion shows it.
		for (int i = 0; i < 100 && !expected.equals(text); i++)
		{
			Thread.sleep(20);
			text = Engine.renderer.getContentText();
		}
		return text;
	}

	@Test
	public void pauseResumeAndFinalize() throws Exception
	{
		Engine.start();
		Engine.clear();
		Engine.controller.pause();
		Engine.controller.resume();
		// Pausing and resuming the activity each give one engine line, in order.
		assertEquals(Arrays.asList("OnPause", "OnResume"), Engine.lines());

		view().SignalFinalizeGame();
		view().SignalFinalizeGame();
		view().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		Engine.clear();
		Engine.frame();
		Engine.frame();
		// Signalling twice and a touch afterwards still give one FinalizeGame line over two
		// frames, with no touch line.
		assertEquals(Arrays.asList("FinalizeGame"), Engine.lines());
		assertTrue(view().IsGameFinalized());
	}

	@Test
	public void videoPlaysSizedToTheSurfaceAndRestartsOnce() throws Exception
	{
		MainActivity activity = Engine.start();
		UIVideoView video = (UIVideoView) activity.findViewById(R.id.video_view);
		activity.PlayVideo("intro.mp4");
		Engine.frame();
		assertTrue(video.isPlaying());
		// The path is the file name under workingdir, and the view takes the surface's size as
		// 1920 wide and 1080 high.
		assertEquals(MainActivity.workingdir + "/intro.mp4", shadowOf(video).getVideoPath());
		assertEquals(1920, video.getLayoutParams().width);
		assertEquals(1080, video.getLayoutParams().height);

		video.stopPlayback();
		Thread.sleep(1500);
		Engine.frame();
		assertTrue(video.isPlaying());
		video.stopPlayback();
		Thread.sleep(1500);
		Engine.frame();
		// A stopped video is restarted once after the wait; after a second stop it stays stopped.
		assertFalse(video.isPlaying());
	}

	@Test
	public void debugModeCopiesTheTestResources() throws Exception
	{
		// The test resources sit in nested folders under external storage; debug mode copies the
		// tree into workingdir by relative path, and its config.txt replaces the asset copy.
		File root = new File(Environment.getExternalStorageDirectory(), "sknightsTestResource/data/more");
		root.mkdirs();
		Files.write(new File(root.getParentFile(), "config.txt").toPath(), "level=9".getBytes());
		Files.write(new File(root, "extra.txt").toPath(), "x".getBytes());
		File maps = new File(root.getParentFile().getParentFile(), "maps/east");
		maps.mkdirs();
		Files.write(new File(maps.getParentFile().getParentFile(), "top.txt").toPath(), "top".getBytes());
		Files.write(new File(maps.getParentFile(), "m1.txt").toPath(), "m1".getBytes());
		Files.write(new File(maps, "m2.txt").toPath(), "m2".getBytes());
		// Set before start so the starting activity sees the app as debuggable.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		MainActivity activity = Engine.start();
		assertTrue(activity.javaIsInDebugMode);
		assertEquals("level=9", read("data/config.txt"));
		assertEquals("x", read("data/more/extra.txt"));
		assertEquals("top", read("top.txt"));
		assertEquals("m1", read("maps/m1.txt"));
		assertEquals("m2", read("maps/east/m2.txt"));
	}

	@Test
	public void deleteSecureCookieExpiresBothTokens() throws Exception
	{
		MainActivity activity = Engine.start();
		CookieManager cookies = CookieManager.getInstance();
		for (String host : new String[] {"https://service-a.example", "https://service-b.example"})
		{
			cookies.setCookie(host, "SecureToken=a; Secure");
			cookies.setCookie(host, "NM_SecureToken=b; Secure");
			cookies.setCookie(host, "other=c");
		}
		DeleteSecureCookie.delete(activity);
		// Robolectric's cookie store keeps expired cookies, so the emptied values are what shows.
		for (String host : new String[] {"https://service-a.example", "https://service-b.example"})
		{
			String left = cookies.getCookie(host);
			// Both hosts keep other=c, while neither token value a nor b remains.
			assertTrue(left, left.contains("other=c") && !left.contains("Token=a") && !left.contains("Token=b"));
		}
	}
}
