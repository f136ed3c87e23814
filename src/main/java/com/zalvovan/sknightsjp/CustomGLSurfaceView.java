/*
 * A GLSurfaceView that sets up an OpenGL ES 2.0 surface, drives a GLES2Renderer continuously and
 * forwards touches, lifecycle calls, system messages and text input to it. Touches and messages go
 * through the renderer's Push methods and are consumed on the GL thread in its onDrawFrame. Typed
 * text goes through queueEvent, so it also runs on the GL thread. The static sCustomView and
 * sImeHandler let the static keyboard methods post to IMEHandler, which shows, hides or fills the
 * EditText given to setEditText. Each new view replaces both static references.
 */
package com.zalvovan.sknightsjp;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/////////////////////////////////////////////////////////////////////
// CustomGLSurfaceView
/////////////////////////////////////////////////////////////////////
public class CustomGLSurfaceView extends GLSurfaceView 
{
    /**
     * Holds the renderer built in the constructor; every forwarding method reaches it through
     * get().
     */
    private WeakReference<GLES2Renderer> renderer=null;

    private IMEHandler imeHandler;
    /**
     * Set by each constructor so the static keyboard methods and IMEHandler can reach the latest
     * view without keeping it alive.
     */
    public static WeakReference<CustomGLSurfaceView> sCustomView;
	private static WeakReference<IMEHandler> sImeHandler;
	private EditText mEditText;
	private boolean useMultisampling = false;


    public CustomGLSurfaceView(Context context,AttributeSet attrs){
        super(context,attrs);
        
        imeHandler = new IMEHandler();
        sCustomView = new WeakReference<CustomGLSurfaceView>(this);
    	sImeHandler = new WeakReference<IMEHandler>(imeHandler);
    	
        // Create an OpenGL ES 2.0 context
        super.setEGLContextClientVersion(2);

		// Multisampling stays on unless the "useMultiSampling" preference is false. If installing
		// the multisample chooser throws, the default chooser with a depth buffer is used instead.
		useMultisampling = MainActivity.prefs.getBoolean("useMultiSampling", true);
		if (useMultisampling)
		{
			try
			{
				super.setEGLConfigChooser(new MultisampleConfigChooser());
			}
			catch (Exception ex)
			{
				super.setEGLConfigChooser(true);
			}
		}
		else
		{
			super.setEGLConfigChooser(true);
		}
        
		try
		{
			// The method is missing on older platform levels. There the error is ignored, and the
			// context follows the default release-on-pause behavior.
			super.setPreserveEGLContextOnPause(true);
		}
		catch (java.lang.NoSuchMethodError error)
		{
			
		}

        // The renderer starts with width and height 0; the real size arrives later through
        // onSurfaceChanged.
        GLES2Renderer temp = new GLES2Renderer(MainActivity.sMainActivity, 0, 0, MainActivity.workingdir);  // tmp information... 
        setRenderer(temp);
        // Continuous mode runs onDrawFrame every frame, which is where queued touches and messages
        // are drained.
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        
        renderer = new WeakReference<GLES2Renderer>(temp);
    }
    
    public boolean SignalFinalizeGame()
    {
    	// The renderer treats action 112233 as the request to finalize the game
    	if (renderer != null)
    	{
            // Single-element arrays make this look like a one-pointer touch, so the renderer takes
            // its single-pointer branch, where 112233 is handled.
            int [] action = new int[1];
            float [] x = new float[1];
            float [] y = new float[1];
            int [] pointerId = new int[1];
            action[0] = 112233;
            x[0] = 0.0f;
            y[0] = 0.0f;
            pointerId[0] = 0;
            renderer.get().PushMotionEvent(action, x, y, pointerId);
    	}
        return true;
    }
    
    public boolean IsGameFinalized()
    {
    	// With no renderer the game counts as finalized, so callers see true.
    	boolean isFinalized = true;
    	if (renderer != null)
    	{
    		isFinalized = renderer.get().IsGameFinalized();
    	}
        return isFinalized;
    }
    
    @Override
    public void onPause() 
    {
    	// On pause the GL thread stops first and then native pause runs. On resume the order is
    	// reversed: native resume runs before the GL thread restarts.
    	super.onPause();
    	handleOnPause();
    }
    
    @Override 
    public void onResume() 
    {
    	handleOnResume();
    	super.onResume();
    }

    private void handleOnPause() 
    {
    	if (renderer != null)
    	{
			renderer.get().onPause();
    	}
    }

    private void handleOnResume()
    {
    	if (renderer != null)
    	{
        	renderer.get().onResume();
     	}
    }
    
    /**
     * While stopFrameTime is set, the renderer passes a frame time of 0.0 to RenderGame.
     */
    public void PauseFrameTime()
    {
    	if (renderer != null)
    	{
			renderer.get().stopFrameTime = true;
    	}
    }
    
    public void ResumeFrameTime()
    {
    	if (renderer != null)
    	{
			renderer.get().stopFrameTime = false;
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) 
    {
        // MotionEvent reports input details from the touch screen
        // and various input devices.

		if (renderer != null)
		{
			// Every pointer gets the same getAction() value, which keeps the pointer index in its
			// upper bits. For example, a second finger down gives ACTION_POINTER_DOWN 5 | (1 << 8)
			// = 261.
			int [] actionArray = new int[e.getPointerCount()];
			float [] xArray = new float[e.getPointerCount()];
			float [] yArray = new float[e.getPointerCount()];
			int [] pointerIdArray = new int[e.getPointerCount()];

			for(int i=0; i<e.getPointerCount(); i++)
			{
				actionArray[i]=e.getAction();
				xArray[i]=e.getX(i);
				yArray[i]=e.getY(i);
				pointerIdArray[i]=e.getPointerId(i);
			}
			// Logs only the first pointer's id.
			Log.d("TouchWork","MotionEvent.ACTION_POINTER_DOWN id:"+pointerIdArray[0]+" e.getPointerCount:"+e.getPointerCount());

			renderer.get().PushMotionEvent(actionArray, xArray, yArray, pointerIdArray);
		}
        
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
    
	public void PushSystemMessage(String msg, String key, String value)
	{
		if (renderer != null)
		{
			renderer.get().PushSystemMessage(msg, key, value);
		}
	}
	
	public void PushSystemMessageManyValue(String msg, String key, ArrayList<String> value)
	{
		if (renderer != null)
		{
			renderer.get().PushSystemMessageManyValue(msg, key, value);
		}
	}
	
	/**
	 * Built with the Looper of the thread that constructed the view, so the EditText is only
	 * touched on that thread even when the static senders run elsewhere.
	 */
	public static class IMEHandler extends Handler
	{
		private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
		private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
		private static final int HANDLER_SET_TEXT = 4;

		@Override
		public void handleMessage(Message msg)
		{
			CustomGLSurfaceView view = sCustomView.get();

			// Messages that arrive before setEditText, or after the view is collected, are
			// dropped.
			if (view == null || view.mEditText == null)
			{
				return;
			}
			EditText edittext = view.mEditText;
			switch (msg.what)
			{
				case HANDLER_OPEN_IME_KEYBOARD:
				{
					edittext.setVisibility(View.VISIBLE);
					if (edittext.requestFocus())
					{
						// A returnType of 5 keeps the existing text when the keyboard opens; any
						// other value clears it first.
						if (msg.arg1 != 5)
						{
							edittext.setText("");
						}	
						InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(edittext, 0);
						Log.d("GLSurfaceView", "showSoftInput");
					}
					break;
				}
				case HANDLER_CLOSE_IME_KEYBOARD:
				{
					InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
					// Closing the keyboard also moves the layout back to offset 0 and hides the
					// navigation bar again.
					MainActivity.sMainActivity.moveLayout(0);
					edittext.setVisibility(View.INVISIBLE);
					MainActivity.sMainActivity.SetHideNavigationBar();
					Log.d("GLSurfaceView", "HideSoftInput");
					break;
				}
				case HANDLER_SET_TEXT:
					// Replaces the whole text; each change fires IMETextWatcher, which mirrors it
					// to the engine.
					edittext.setText("");
					edittext.append((String) msg.obj);
					break;
			}
		}
	}

	/**
	 * Needs a view to have been constructed first, since sImeHandler is set only in the
	 * constructor; the work is posted to IMEHandler.
	 */
	public static void openIMEKeyboard(int returnType)
	{
		Message msg = new Message();
		msg.what = IMEHandler.HANDLER_OPEN_IME_KEYBOARD;
		msg.arg1 = returnType;
		sImeHandler.get().sendMessage(msg);
	}

	public static void closeIMEKeyboard(int returnType)
	{
		Message msg = new Message();
		msg.what = IMEHandler.HANDLER_CLOSE_IME_KEYBOARD;
		msg.arg1 = returnType;
		sImeHandler.get().sendMessage(msg);
	}

	public static void setEnteredText(String text)
	{
		Message msg = new Message();
		msg.what = IMEHandler.HANDLER_SET_TEXT;
		msg.obj = text;
		sImeHandler.get().sendMessage(msg);
	}

	/**
	 * Queued on the GL thread, so native text calls run between frames in the order they were
	 * queued.
	 */
	public void insertText(final String text)
	{
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.get().handleInsertText(text);
			}
		});
	}

	public void deleteBackward()
	{
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.get().handleDeleteBackward();
			}
		});
	}
	public void setEditText(EditText editText)
	{
		mEditText = editText;
		if (mEditText != null)
		{
			// IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its full-screen editor
			// in landscape.
			mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			mEditText.addTextChangedListener(new IMETextWatcher());
			requestFocus();
		}
	}

	/**
	 * Keeps the engine's text in step with the EditText by replacing it on each change.
	 * beforeTextChanged queues one delete per character of the old text, and onTextChanged then
	 * queues the whole new text. For example, "ab" to "abc" gives two deletes, then an insert of
	 * "abc".
	 */
	public class IMETextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// Delete the previous text from the engine, one character at a time
			String delText = s.toString();
			for (int i=0;i<delText.length();i++) {
				deleteBackward();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			insertText(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public void onWindowFocusChanged (boolean hasWindowFocus)
	{
		// Regaining window focus hides the navigation bar again.
		if (hasWindowFocus)
	  		MainActivity.sMainActivity.SetHideNavigationBar();
	}
}
