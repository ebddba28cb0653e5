/*
 * Hosts an OpenGL view whose touches, double taps and accelerometer readings are sent to native
 * code as game input. Touch coordinates are multiplied by wScale and hScale so they match the
 * drawing buffer after switchToLowRes shrinks it. Accelerometer events reach onSensorChanged from
 * the PhoneOrientation listener through the activity's mGLView. Each event is remapped to the
 * screen rotation, sent to nativeAccelerometer and checked for a shake. onPause and onResume pause
 * and resume the native side together with the renderer's phoneOri sensors.
 */
package com.lorvitix.goalie;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

class DemoGLSurfaceView extends GLSurfaceView implements SensorEventListener {
	Useless context;
    public DemoGLSurfaceView(Useless context) {
        super(context);
        this.context=context;
        Log.e("info","glsurfaceview created");
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        wScale=1;
        hScale=1;
        gestureDetector = new GestureDetector(context, new GestureListener());
        mRenderer = new DemoRenderer(context);
        // Asks for 8-bit red, green, blue and alpha with a 16-bit depth buffer and no stencil.
        // GLSurfaceView requires the config chooser to be set before setRenderer, which starts the
        // render thread.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(mRenderer);
    }
    
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
        	Log.e("info","touch down");
        	// Returning true here lets the GestureDetector keep tracking the gesture, so
        	// onDoubleTap can fire.
        	return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent event){
            int index = event.getActionIndex();
            float x = event.getX(index);
            float y = event.getY(index);
            Log.d("Double Tap","Tapped at: (" + x + "," + y + ")");
            // Reports the double tap as a press with doubletap flag 2, scaled the same way as
            // plain touches.
            nativeAddTouch(event.getX(event.getPointerId(0))*wScale, event.getY(event.getPointerId(0))*hScale,false,2);
            return true;
        }
    }
    
	 /**
	  * Shrinks the surface buffer to 66% of the display width while keeping the aspect ratio, and
	  * records the factors that map view coordinates into buffer pixels. For a 1080x1920 display
	  * the ratio is 1.778, w becomes 712.8 and h becomes 1267.2, so wScale and hScale are both
	  * 0.66 and the buffer is fixed at 712x1267.
	  */
	 public void switchToLowRes() {
		 float w = mDisplay.getWidth();
		 float h = mDisplay.getHeight();
		 float w2 = w;
		 float h2 = h;
		 Log.i("scale",Float.toString(w));
		 Log.i("scale",Float.toString(h));
		 float ratio = h/w;
		 w*=0.66f;
		 h=w*ratio;
		 wScale=w/w2;
		 hScale=h/h2;
		 Log.i("scale",Float.toString(w));
		 Log.i("scale",Float.toString(h));
		 Log.i("scale",Float.toString(w2));
		 getHolder().setFixedSize((int) w, (int) h);
	 }
	 float wScale=1;
	 float hScale=1;
	 GestureDetector gestureDetector;
    /**
     * A press by the first or any extra finger goes to nativeAddTouch with up false, and a release
     * goes there with up true; both use doubletap 0 and call removeSplash, and a release also sets
     * turnTorchOff. Moves go to nativeMoveTouch. The event then goes to the gesture detector,
     * whose result is returned so the view keeps receiving the gesture.
     */
    @Override public boolean onTouchEvent(final MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
        		|| event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
        	 int index = event.getActionIndex();
        	 nativeAddTouch(event.getX(index)*wScale, event.getY(index)*hScale,false,0);
            context.removeSplash();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE){
        	 int index = event.getActionIndex();
        	 // getActionIndex is 0 for ACTION_MOVE, so this reports the first pointer's position.
        	 nativeMoveTouch(event.getX(index)*wScale, event.getY(index)*hScale);
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_UP
        		|| event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
        	 int index = event.getActionIndex();
        	 nativeAddTouch(event.getX(index)*wScale, event.getY(index)*hScale,true,0);
            context.removeSplash();
            context.turnTorchOff=true;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Pauses the GL thread, then the native side, then the renderer's phoneOri sensors if it
     * exists; onResume follows the same order.
     */
    @Override public void onPause() {
        super.onPause();
        stopSimulation();
        nativePause();
        if(mRenderer.phoneOri!=null) mRenderer.phoneOri.finish();
    }

    @Override public void onResume() {
        super.onResume();
        startSimulation();
        nativeResume();
        if(mRenderer.phoneOri!=null) mRenderer.phoneOri.start(context);
    }
    private long mLastTime;
    private float mLastX = -1.0f;
    private float mLastY = -1.0f;
    private float mLastZ = -1.0f;
    private long mLastForce;
    /**
     * Timings are in milliseconds for the shake detector in onSensorChanged; FORCE_THRESHOLD is
     * compared against the scaled change in summed acceleration.
     */
    private static final int TIME_THRESHOLD = 100;
    private static final int SHAKE_TIMEOUT = 500;
    private static final int SHAKE_DURATION = 1000;
    private static final int SHAKE_COUNT = 1;
    private static final int FORCE_THRESHOLD = 650;
    private int mShakeCount = 0;

    private long mLastShake;

    public void startSimulation() {
    }

    public void stopSimulation() {
    }

    public WindowManager mWindowManager;
    public Display mDisplay;
    public void onSensorChanged(SensorEvent evt) {
    	 if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
         {

             /*
              * The sensors always return data in a coordinate space aligned
              * with the screen in its native orientation, so remap the axes
              * to the current screen rotation.
              */

             switch (mDisplay.getRotation())
             {
                 case Surface.ROTATION_0 :
                     mSensorX = evt.values[0];
                     mSensorY = evt.values[1];
                     break;
                 // For example, with ROTATION_90 a reading of x=2, y=9 becomes mSensorX=-9,
                 // mSensorY=2.
                 case Surface.ROTATION_90 :
                     mSensorX = -evt.values[1];
                     mSensorY = evt.values[0];
                     break;
                 case Surface.ROTATION_180 :
                     mSensorX = -evt.values[0];
                     mSensorY = -evt.values[1];
                     break;
                 case Surface.ROTATION_270 :
                     mSensorX = evt.values[1];
                     mSensorY = -evt.values[0];
                     break;
             }

             mSensorTimeStamp = evt.timestamp;
             mCpuTimeStamp = System.nanoTime();
             
             nativeAccelerometer(mSensorX,mSensorY);
             
             long curTime = System.currentTimeMillis();
             // More than 500 ms without a strong reading resets the count of strong readings.
             if ((curTime - mLastForce) > SHAKE_TIMEOUT) {
                 mShakeCount = 0;
             }

             // only allow one update every 100ms.
             if ((curTime - mLastTime) > TIME_THRESHOLD) {
                 long diff = curTime - mLastTime;
                 // Speed is the change in the sum of all three axes, divided by the elapsed
                 // milliseconds and multiplied by 10000. With diff at 101 ms the sum must change
                 // by more than 6.565 to pass 650. The first sample is compared against the -1
                 // starting values.
                 float speed = Math.abs(evt.values[0] + evt.values[1] + evt.values[2]
                         - mLastX - mLastY - mLastZ)
                         / diff * 10000;
                 if (speed > FORCE_THRESHOLD) {
                     // With SHAKE_COUNT at 1, the first strong reading fires nativeShake if more
                     // than 1000 ms have passed since the last shake.
                     if ((++mShakeCount >= SHAKE_COUNT) && (curTime - mLastShake > SHAKE_DURATION)) {
                         mLastShake = curTime;
                         mShakeCount = 0;
                         nativeShake();
                     }
                     mLastForce = curTime;
                 }
                 // The baseline moves only when a sample is accepted, so the next speed covers the
                 // whole time since that sample.
                 mLastTime = curTime;
                 mLastX = evt.values[0];
                 mLastY = evt.values[1];
                 mLastZ = evt.values[2];
             }
         }
      }
    public void onAccuracyChanged(Sensor s, int accuracy) {}

    
	private static native void nativePause();
    private static native void nativeResume();
    private static native void nativeAccelerometer(float x, float y);
    private static native void nativeShake();
    /**
     * up marks a release; doubletap is 0 for plain touches and 2 for a double tap.
     */
    private static native void nativeAddTouch(float x, float y, boolean up, int doubletap);
    private static native void nativeMoveTouch(float x, float y);
	private long mSensorTimeStamp;
	private long mCpuTimeStamp;
	private float mSensorX;
	private float mSensorY;
	public DemoRenderer mRenderer;
}
