package com.zalvovan.sknightsjp;

import android.widget.Toast;

/////////////////////////////////////////////////////////////////////
// MessageUtil
/////////////////////////////////////////////////////////////////////
class MessageUtil
{
	/**
	 * Shown only in debug mode. Callers run on worker threads too, so the toast is posted to the
	 * UI thread.
	 */
	static void debug_toast(final String text)
	{
		final MainActivity activity = MainActivity.sMainActivity;
		if (!activity.javaIsInDebugMode) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
