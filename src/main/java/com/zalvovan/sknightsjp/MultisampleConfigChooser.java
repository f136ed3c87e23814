/*
 * Picks the EGL configuration for a GLSurfaceView. chooseConfig first asks choose for a 4-sample
 * config, and if none matches it asks again with 0 samples. If that also fails it throws, so the
 * surface is never given a null config. Both tries use the same attribute list except for the two
 * sample attributes.
 */
package com.zalvovan.sknightsjp;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2.0 config with 4x multisampling and a depth buffer, or the same config
 * without multisampling where the device has none.
 */
class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		EGLConfig config = choose(egl, display, 4);
		if (config == null)
		{
			config = choose(egl, display, 0);
		}
		if (config == null)
		{
			throw new IllegalArgumentException("No OpenGL ES 2.0 config");
		}
		return config;
	}

	private EGLConfig choose(EGL10 egl, EGLDisplay display, int samples)
	{
		// Sizes are minimums for eglChooseConfig, so RGB 565 with a 16-bit depth buffer also
		// matches deeper configs; samples 4 sets EGL_SAMPLE_BUFFERS to 1, and samples 0 sets it to
		// 0.
		int[] spec = {
				EGL10.EGL_RED_SIZE, 5,
				EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0,
				EGL10.EGL_SAMPLES, samples,
				EGL10.EGL_NONE
		};
		int[] count = new int[1];
		EGLConfig[] configs = new EGLConfig[1];
		// Only one config is requested, so configs[0] is the first match in EGL's sort order. A
		// false result or a zero count returns null, which lets chooseConfig fall back.
		if (!egl.eglChooseConfig(display, spec, configs, 1, count) || count[0] == 0)
		{
			return null;
		}
		return configs[0];
	}
}
