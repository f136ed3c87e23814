/*
 * Polls a video view once a second on a background thread and, while checking is on, asks
 * MainActivity to restart the video the first time playback is found stopped, then exits.
 */
package com.zalvovan.sknightsjp;

class VideoThread implements Runnable {
	UIVideoView uiView; 
	MainActivity main;
	/**
	 * Volatile because setEnd and setCheck are called from other threads while run polls these
	 * flags.
	 */
	volatile boolean bEnd;
	volatile boolean bCheck;
	public VideoThread(MainActivity _main, UIVideoView _uiView) {
		this.uiView = _uiView;
		this.main = _main;
		bEnd = false;
		bCheck = true;
	}
	public void setEnd(boolean value) {
		bEnd = value;
	}
	
	public void setCheck(boolean value) {
		bCheck = value;
	}
	
	@Override
	public void run() {
		try {
			while(true)
			{
				Thread.sleep(1000);
				
				boolean isPlay = uiView.isPlaying();
				
				// The end flag is read only after each one-second sleep, so stopping can take up
				// to a second.
				if(bEnd) break;
				
				if(bCheck)
				{
					if(isPlay==false)
					{
						new Thread(new Runnable() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											main.videoViewReStart();
										}
									});
								}
								// Restarts the video directly; the passed runnable is not run
								private void runOnUiThread(Runnable runnable) {
									main.videoViewReStart();
								}
							}
						).start();
						break;
						
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
