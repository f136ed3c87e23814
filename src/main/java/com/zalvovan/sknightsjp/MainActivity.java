package com.zalvovan.sknightsjp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;

import java.util.ArrayList;

/////////////////////////////////////////////////////////////////////
// MainActivity
/////////////////////////////////////////////////////////////////////
public class MainActivity extends Activity
{
	static
	{
		System.loadLibrary("engine");
	}

	public static MainActivity sMainActivity;
	public static SharedPreferences prefs;
	public static String workingdir;

	public boolean javaIsInDebugMode = false;
	public GooglePlayGameService pgs;
	// The engine opens the SDK's web and UI views through this instance.
	public ZalvovanUI nmUI = new ZalvovanUI();

	private CustomGLSurfaceView glView;
	private UIVideoView videoView;
	private VideoThread videoThread;
	public SNSInvitation snsInvitation;
	public ZalvovanAuth nmAuth;
	public Session session;
	// True from the start until BeginMainActivityState: the player is logging in.
	public boolean bLoginProcess = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The GL view reads these statics while it is inflated.
		sMainActivity = this;
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		workingdir = getFilesDir().getAbsolutePath();
		javaIsInDebugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// The engine calls Play Games through pgs; its client is handed in once GooglePlus signs in.
		pgs = new GooglePlayGameService();

		new AssetCopier(this, "", false).DoCopy();
		if (javaIsInDebugMode)
		{
			new TestResourceCopier().copyTestResourceAll();
		}

		setContentView(R.layout.main);
		glView = (CustomGLSurfaceView) findViewById(R.id.gl_view);
		glView.setEditText((EditText) findViewById(R.id.edit_text));
		videoView = (UIVideoView) findViewById(R.id.video_view);
		SetHideNavigationBar();
		// Takes the launching intent, so it is made here with this Activity.
		snsInvitation = new SNSInvitation(this);
		nmAuth = new ZalvovanAuth();
		session = nmAuth.InitZalvovan();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		glView.onPause();
		ActivityManager.getInstance().onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		glView.onResume();
		ActivityManager.getInstance().onResume();
	}

	// The SDK's plug-ins get the rest of the lifecycle and the results through ActivityManager.
	@Override
	protected void onStop()
	{
		super.onStop();
		ActivityManager.getInstance().onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityManager.getInstance().onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ActivityManager.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ActivityManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ActivityManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		ActivityManager.getInstance().onNewIntent(intent);
	}

	// *################################################
	// *			SYSTEM MESSAGE
	// *################################################
	/**
	 * May be called from any thread: the message is queued and reaches the engine on the next
	 * frame, on the GL thread.
	 */
	public void PushSystemMessage(String msg, String key, String value)
	{
		glView.PushSystemMessage(msg, key, value);
	}

	public static void PushSystemMessageStatic(String msg, String key, String value)
	{
		sMainActivity.PushSystemMessage(msg, key, value);
	}

	// Asks the game to open its popup, as a message like the other popups it shows.
	public static void ShowPopup()
	{
		PushSystemMessageStatic("ShowPopup", "", "");
	}

	public void PushSystemMessageManyValue(String msg, String key, ArrayList<String> value)
	{
		glView.PushSystemMessageManyValue(msg, key, value);
	}

	// The GL view reads this preference when it is built, so the change applies from the next start.
	public static void SetMultiSampling(int value)
	{
		prefs.edit().putBoolean("useMultiSampling", value != 0).apply();
	}

	// *################################################
	// *			LOGIN
	// *################################################
	public void BeginMainActivityState()
	{
		bLoginProcess = false;
		PushSystemMessage("BeginMainActivityState", "", "");
	}

	// Sent after "KakaoUserDataOK": player ID, user ID, name, image and thumbnail URLs.
	public void PushSystemMessageUserData(ZalvovanAuth.Profile profile)
	{
		ArrayList<String> userData = new ArrayList<String>();
		userData.add(profile.playerID);
		userData.add(profile.userID);
		userData.add(profile.userName);
		userData.add(profile.profileImageURL);
		userData.add(profile.profileThumbnailImageURL);
		PushSystemMessageManyValue("KakaoUserData", "", userData);
	}

	public static void ShowEmergencyNotice(final String message)
	{
		sMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(sMainActivity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	// *################################################
	// *			SCREEN
	// *################################################
	public void moveLayout(int offset)
	{
		findViewById(R.id.main_layout).setTranslationY(-offset);
	}

	@SuppressWarnings("deprecation")
	public void SetHideNavigationBar()
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	// *################################################
	// *			VIDEO
	// *################################################
	/**
	 * Plays a file from the working directory; a VideoThread restarts it once if it stops while
	 * it is watched.
	 */
	public void PlayVideo(final String fileName)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (videoThread != null)
				{
					videoThread.setEnd(true);
				}
				videoView.setOnErrorListener(new ErrorListener());
				videoView.setVideoPath(workingdir + "/" + fileName);
				videoView.setVisibility(View.VISIBLE);
				videoView.start();
				videoThread = new VideoThread(MainActivity.this, videoView);
				new Thread(videoThread).start();
			}
		});
	}

	// Called from the GL thread when the surface size changes.
	public void videoViewSize(final int width, final int height)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams params = videoView.getLayoutParams();
				params.width = width;
				params.height = height;
				videoView.setLayoutParams(params);
			}
		});
	}

	// Called from the VideoThread's thread.
	public void videoViewReStart()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				videoView.seekTo(0);
				videoView.start();
			}
		});
	}

	// *################################################
	// *			ENGINE
	// *################################################
	public native void InitializeGame(int width, int height, String workingDirectory);
	public native void RenderGame(double deltaSeconds);
	public native void OnTouchEvent(int action, float x, float y, float deltaX, float deltaY);
	public native void OnTouchEvent2(int[] pointerIds, int[] actions, float[] x, float[] y, float[] deltaX, float[] deltaY);
	public native void OnGameScreenResize(int width, int height);
	public native void OnGameGLContextRecreated();
	public native void FinalizeGame();
	public static native void OnGameSystemMessageStatic(String msg, String key, String value);
	public static native void OnGameSystemMessageManyValueStatic(String msg, String key, ArrayList<String> value);
}
