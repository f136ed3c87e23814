/*
 * Returning false leaves MediaPlayer errors unhandled, so the player goes on to call its
 * completion listener.
 */
package com.zalvovan.sknightsjp;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {

	public ErrorListener()
	{
	}
	
	@Override
    public boolean onError(MediaPlayer mp, int what, int extras)
	{
	   return false;
    }

}
