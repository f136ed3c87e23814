/*
 * Implements GLSurfaceView.Renderer, bridging the surface to the game in MainActivity and a few
 * native calls. The Push methods queue touches and system messages into one of two buffers per
 * kind, chosen by messageArrayIndex. Each onDrawFrame switches the index, drains the other buffer
 * to MainActivity and onTouchEvent, then renders with the elapsed seconds. onSurfaceCreated
 * initializes the game on its first call and reports context recreation after that. Touches,
 * resizes and frames are ignored before initialization and after a finalize request (action
 * 112233) is seen.
 */
package com.zalvovan.sknightsjp;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//////////////////////////////////////////////////////////////////////
//	GLES2Renderer
//////////////////////////////////////////////////////////////////////
public class GLES2Renderer implements GLSurfaceView.Renderer{

	// *################################################
	// *################################################
	// *			SYSTEM MESSAGE				
	// *################################################
	// *################################################
	public class MySystemMessage
	{
		String msg;
		String key;
		String value;
	}
	
	public class MySystemMessageManyValue
	{
		String msg;
		String key;
		ArrayList<String> value;
		
	}
	
	// *################################################
	// *################################################
	// *			MOTIONEVENT				
	// *################################################
	// *################################################

    public class MyMotionEvent
    {
    	public int [] action;
        public int[] pointerId;
        public float [] x;
        public float [] y;

    }

    /**
     * Each list holds two buffers, at indices 0 and 1; messageArrayIndex names the one currently
     * being filled.
     */
    ArrayList<ArrayList<MyMotionEvent>> motionEventArray= new ArrayList<ArrayList<MyMotionEvent>>();
    ArrayList<ArrayList<MySystemMessage>> systemMessageArray= new ArrayList<ArrayList<MySystemMessage>>();
    ArrayList<ArrayList<MySystemMessageManyValue>> systemMessageManyValueArray= new ArrayList<ArrayList<MySystemMessageManyValue>>();
	

	private int width;
	private int height;
	private String workingDirectory;
	/**
	 * Millisecond time of the previous RenderGame call; the next frame's delta is measured from
	 * it.
	 */
	private double previousTimeMillis;
	private MainActivity mainActivity=null;
	private boolean firstRender=true;
	private int messageArrayIndex=0;

	private boolean isEngineFinalized = false;
	private boolean isEngineInitialized = false;

	/**
	 * Last position per pointer slot, used for multi-touch deltas.
	 */
	private float [] mPreviousArrayX;
	private float [] mPreviousArrayY;
	private float mPreviousX = 0;
	private float mPreviousY = 0;
	private int  maxMultiTouch=5;


    /**
     * Set from the UI thread by CustomGLSurfaceView; while true, RenderGame receives 0.0.
     */
    public  boolean stopFrameTime = false;


    GLES2Renderer(MainActivity mainActivity,int width,int height,String workingDirectory) {
		super();

		// Both buffers for each kind must exist before any push or frame, since both index through
		// get(0) and get(1).
		motionEventArray.add(new ArrayList<MyMotionEvent>());
		motionEventArray.add(new ArrayList<MyMotionEvent>());
		systemMessageArray.add(new ArrayList<MySystemMessage>());
		systemMessageArray.add(new ArrayList<MySystemMessage>());
		systemMessageManyValueArray.add(new ArrayList<MySystemMessageManyValue>());
		systemMessageManyValueArray.add(new ArrayList<MySystemMessageManyValue>());

		this.mainActivity=mainActivity;
		this.width=width;
		this.height=height;
		this.workingDirectory=workingDirectory;
		this.previousTimeMillis=System.currentTimeMillis();
		this.firstRender=true;
		this.isEngineFinalized = false;
		this.isEngineInitialized = false;
	}

	public boolean IsGameFinalized()
	{
		return this.isEngineFinalized;
	}
	public boolean IsGameInitialized()
	{
		return this.isEngineInitialized;
	}

	/**
	 * The arrays are stored by reference. The Object.class lock is shared with the other Push
	 * methods and the buffer switch in onDrawFrame, so each push lands in the buffer that the next
	 * frame drains.
	 */
	public void PushMotionEvent(int [] action, float [] x, float [] y, int [] pointerId)
	{
		synchronized (Object.class) {
            MyMotionEvent temp = new MyMotionEvent();

            temp.action = action;
			temp.x = x;
			temp.y = y;
            temp.pointerId = pointerId;

			motionEventArray.get(messageArrayIndex).add(temp);
		}
	}
	
	public void PushSystemMessage(String msg, String key, String value)
	{
		synchronized (Object.class) {
			MySystemMessage temp = new MySystemMessage();
			
			temp.msg = msg;
			temp.key = key;
			temp.value = value;
				
			systemMessageArray.get(messageArrayIndex).add(temp);
		}
	}
	
	public void PushSystemMessageManyValue(String msg, String key, ArrayList<String> value)
	{
		synchronized (Object.class) {
			MySystemMessageManyValue temp = new MySystemMessageManyValue();
			
			temp.msg = msg;
			temp.key = key;
			temp.value = value;
				
			systemMessageManyValueArray.get(messageArrayIndex).add(temp);
		}
	}

    /**
     * Runs on the GL thread from onDrawFrame. For a single pointer, the delta is taken from the
     * previous position, and ACTION_DOWN resets that position so its delta is 0. For example, a
     * down at (100,50) followed by a move to (110,45) gives deltas (10,-5).
     */
    private void onTouchEvent(MyMotionEvent e)
	{
		if (isEngineFinalized == false && isEngineInitialized == true) {
			if (e == null) {
				return ;
			}
            if (e.action.length == 1){

                float x1 = e.x[0];
                float y1 = e.y[0];
                int action = e.action[0];
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mPreviousX = x1;
                        mPreviousY = y1;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel reaches the game as an up, so the gesture still ends.
                        action = MotionEvent.ACTION_UP;
                        break;
                    case 112233:
                        // finalize request sent by CustomGLSurfaceView.SignalFinalizeGame
                        if (isEngineInitialized && !isEngineFinalized) {
                            mainActivity.FinalizeGame();
                        }
                        // From here on, later touches, resizes and frames are skipped by the
                        // initialized-and-not-finalized checks.
                        isEngineFinalized = true;
                        return;
                }
                mainActivity.OnTouchEvent(action, x1, y1, x1 - mPreviousX, y1 - mPreviousY);
                mPreviousX = x1;
                mPreviousY = y1;
            }else if(e.action.length > 1)
            {

                float [] deltaX = new float[e.action.length];
                float [] deltaY = new float[e.action.length];

                // The previous positions are kept while the pointer count stays the same.
                if (mPreviousArrayX == null || mPreviousArrayX.length != e.action.length) {
                    mPreviousArrayX = new float[e.action.length];
                    mPreviousArrayY = new float[e.action.length];
                }
                // A 112233 in any slot ends processing without calling OnTouchEvent2. A cancel is
                // rewritten in e.action itself, so the game sees ACTION_UP in that slot.
                for (int i=0; i < e.action.length; i++) {
                    int action = e.action[i];
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            mPreviousArrayX[i] = e.x[i];
                            mPreviousArrayY[i] = e.y[i];
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            e.action[i] = MotionEvent.ACTION_UP;
                            break;
                        case 112233:
                            // finalize request sent by CustomGLSurfaceView.SignalFinalizeGame
                            if (isEngineInitialized && !isEngineFinalized) {
                                mainActivity.FinalizeGame();
                            }
                            isEngineFinalized = true;
                            return;
                    }

                    deltaX[i] = e.x[i] - mPreviousArrayX[i];
                    deltaY[i] = e.y[i] - mPreviousArrayY[i];
                    mPreviousArrayX[i] = e.x[i];
                    mPreviousArrayY[i] = e.y[i];
                }

                // Passes the event's own arrays, with cancels already turned into ups, together
                // with the computed deltas.
                mainActivity.OnTouchEvent2(e.pointerId,e.action, e.x, e.y, deltaX, deltaY);

            }
		}
	}
    
    @Override
    public void onDrawFrame(GL10 gl) 
    {
    	// Process the buffer filled since the last frame; new messages go to the other one. The
    	// switch takes the pushers' lock, so no push lands in the buffer being drained.
    	int currentMessageArrayIndex;
    	synchronized (Object.class) {
	    	currentMessageArrayIndex = messageArrayIndex;
	    	if(messageArrayIndex == 0) {
				messageArrayIndex = 1;
			}else {
				messageArrayIndex = 0;
			}
    	}

		ArrayList<MySystemMessage> systemMessageArrayTemp = systemMessageArray.get(currentMessageArrayIndex);
		ArrayList<MySystemMessageManyValue> systemMessageManyValueArrayTemp = systemMessageManyValueArray.get(currentMessageArrayIndex);
		ArrayList<MyMotionEvent> motionEventArrayTemp = motionEventArray.get(currentMessageArrayIndex);

		// System messages go first, then many-value messages, then touches, all before rendering,
		// so this frame sees everything queued before the switch.
		if(systemMessageArrayTemp != null)
		{
			for (int i = 0; i < systemMessageArrayTemp.size(); i++) {
				MySystemMessage temp = systemMessageArrayTemp.get(i);

				if (temp != null) {
					MainActivity.OnGameSystemMessageStatic(temp.msg, temp.key, temp.value);
				}
			}
			// Clearing after forwarding leaves this buffer empty for when pushes switch back to
			// it.
			systemMessageArrayTemp.clear();
		}
    	
		if(systemMessageManyValueArrayTemp != null)
		{
			for (int i = 0; i < systemMessageManyValueArrayTemp.size(); i++) {
				MySystemMessageManyValue temp = systemMessageManyValueArrayTemp.get(i);
				
				if (temp != null) {
					MainActivity.OnGameSystemMessageManyValueStatic(temp.msg, temp.key, temp.value);
				}
			}
			systemMessageManyValueArrayTemp.clear();
		}
		
		if(motionEventArrayTemp != null)
		{
			for (int i = 0; i < motionEventArrayTemp.size(); i++) {
				onTouchEvent(motionEventArrayTemp.get(i));
			}
    		motionEventArrayTemp.clear();
		}

    	if (isEngineFinalized == false && isEngineInitialized == true) {
			double currentTimeMillis = System.currentTimeMillis();

			// Resetting previousTimeMillis gives the first rendered frame a delta of 0 rather than
			// the time since construction. After that, frames 16 ms apart pass 0.016.
			if (firstRender == true) {
				previousTimeMillis = currentTimeMillis;
				firstRender = false;
			}

			mainActivity.RenderGame(stopFrameTime ? 0.0 : (currentTimeMillis - previousTimeMillis) / 1000.0);
			previousTimeMillis = currentTimeMillis;
		}
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) 
    {
    	if (isEngineFinalized == false && isEngineInitialized == true) {
			// Width is made the larger side, e.g. 1080x1920 becomes 1920x1080, before both
			// MainActivity calls.
			if(width<height){
				int buff=height;
				height=width;
				width=buff;
			}
			mainActivity.videoViewSize(width,height);
			mainActivity.OnGameScreenResize(width, height);
		}
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The exact vendor-string check runs on every surface creation, before the game is
		// initialized or told of a recreated context.
		String gpu_string = gl.glGetString(GL10.GL_VENDOR);
		if (gpu_string.equals("Imagination Technologies"))
		{
				// 멀티샘플링을 하지 않도록 한다.
				MainActivity.SetMultiSampling(0);
		}

		// onSurfaceCreated is called again when the GL context is recreated, so initialize only once.
		if (isEngineInitialized == true) {
			mainActivity.OnGameGLContextRecreated();
		} else {
    		// width and height here are the constructor values (0 from CustomGLSurfaceView); the
    		// real size comes afterwards through onSurfaceChanged.
    		mainActivity.InitializeGame(width, height, workingDirectory);
			isEngineInitialized = true;
		}
	}

	// Called by CustomGLSurfaceView
    public void onPause() {
    	// onPause and handleOnPause make the same native call, as do onResume and handleOnResume.
    	GLES2Renderer.nativeOnPause();
	}
	public void onResume() {
		GLES2Renderer.nativeOnResume();
	}
    public void handleOnPause() {
    	GLES2Renderer.nativeOnPause();
	}
	public void handleOnResume() {
		GLES2Renderer.nativeOnResume();
	}

	/**
	 * Reached through queueEvent, so the text runs on the GL thread in the same order as the
	 * queued deletes.
	 */
	public void handleInsertText(final String text) {
		GLES2Renderer.nativeInsertText(text);
	}
	public void handleDeleteBackward() {
		GLES2Renderer.nativeDeleteBackward();
	}

	/**
	 * Returns the text the native engine currently holds.
	 */
	public String getContentText() {
		return GLES2Renderer.nativeGetContentText();
	}

	/**
	 * These are implemented in native code, so the native library must be loaded before any of
	 * them is called.
	 */
	private static native void nativeOnPause();
	private static native void nativeOnResume();
	private static native void nativeInsertText(final String text);
	private static native void nativeDeleteBackward();
	private static native String nativeGetContentText();

}
