package com.zalvovan.sknightsjp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity under Robolectric and plays the GL thread's part, which Robolectric does not
 * run; reads back what the engine stand-in printed ("engine: ..." lines, returned without the
 * prefix).
 */
public final class Engine
{
	public static ActivityController<MainActivity> controller;
	public static GLES2Renderer renderer;
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static final PrintStream console = System.out;

	/** Starts the program and plays the surface's creation, a 1080x1920 size and one frame. */
	public static MainActivity start() throws Exception
	{
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public synchronized void write(int b) {
				console.write(b);
				printed.write(b);
			}
		}, true));
		clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		Field field = CustomGLSurfaceView.class.getDeclaredField("renderer");
		field.setAccessible(true);
		renderer = ((WeakReference<GLES2Renderer>) field.get(CustomGLSurfaceView.sCustomView.get())).get();
		renderer.onSurfaceCreated(gl("Stand-in GPU"), null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		frame();
		return controller.get();
	}

	/** A GL10 that answers glGetString with the given vendor. */
	public static GL10 gl(final String vendor)
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> method.getName().equals("glGetString") ? vendor : null);
	}

	/** Runs what the UI thread has queued, then one frame on the "GL thread". */
	public static void frame()
	{
		shadowOf(Looper.getMainLooper()).idle();
		renderer.onDrawFrame(null);
	}

	/** Plays frames until a line starting with prefix arrives, for up to 5 seconds. */
	public static boolean await(String prefix) throws InterruptedException
	{
		for (int i = 0; i < 100; i++)
		{
			frame();
			for (String line : lines())
			{
				if (line.startsWith(prefix)) return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	public static synchronized List<String> lines()
	{
		List<String> lines = new ArrayList<>();
		for (String line : printed.toString().split("\n"))
		{
			if (line.startsWith("engine: ")) lines.add(line.substring(8));
		}
		return lines;
	}

	public static synchronized void clear()
	{
		printed.reset();
	}
}
