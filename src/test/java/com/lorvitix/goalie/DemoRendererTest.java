/*
 * Checks the renderer and the GL view's input by calling the renderer's callbacks by hand and
 * sending sensor readings and touches through Robolectric's shadows, then reading the engine
 * lines. Each test first registers an accelerometer, a magnetic field sensor and a rotation vector
 * sensor; sense delivers one reading to every listener. engineSaid clears earlier output, so each
 * assertion sees only the lines of the step under check.
 */
package com.lorvitix.goalie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.Surface;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The GL thread's part is played by calling the renderer's callbacks; sensors and touches come as Android sends them. */
public class DemoRendererTest extends GameTest {
    SensorManager sensors;

    @Before
    public void addSensors() {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ROTATION_VECTOR })
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
    }

    void sense(int type, float... values) {
        // Builds an event for the default sensor of that type, the one addSensors registered, with
        // the values in the order given.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }

    @Test
    public void rendererSetsUpResizesAndDrawsTheEngine() {
        launch();
        DemoRenderer renderer = game.mGLView.mRenderer;
        assertNull(renderer.phoneOri);
        engineSaid();

        renderer.onSurfaceCreated(null, null);
        PhoneOrientation orientation = renderer.phoneOri;
        renderer.onSurfaceCreated(null, null); // a new GL context keeps the orientation source
        assertSame(orientation, renderer.phoneOri);
        renderer.onSurfaceChanged(null, 320, 480);
        renderer.onDrawFrame(null);
        // Both nativeInit calls reach the engine, and with no sensor reading yet the matrix is
        // sixteen zeros.
        assertEquals("engine: nativeInit\nengine: nativeInit\nengine: nativeResize 320 480\n"
                + "engine: nativeRender" + " 0.00".repeat(16) + "\n", engineSaid());
        assertNull(game.glImage);

        game.savingPhoto = true;
        renderer.onDrawFrame(null);
        assertEquals(320, game.glImage.getWidth());
        assertEquals(480, game.glImage.getHeight());
    }

    MotionEvent touch(long time, int action, float x, float y) {
        // Down time is fixed at 1000 and the event time is offset by time, so the view sees the
        // gaps between events; meta state is 0.
        return MotionEvent.obtain(1000, 1000 + time, action, x, y, 0);
    }

    @Test
    public void touchesReachTheEngineScaledAndRemoveTheSplash() {
        startGL();
        // Only cbValue is set, not cbValueVal; the idle lets the poll loop take the command, which
        // sets both scales to about 0.66.
        game.cbValue = 9; // low resolution
        idle(50);

        game.mGLView.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 100, 200));
        assertNull(game.imageView);
        game.mGLView.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 150, 250));
        game.mGLView.dispatchTouchEvent(touch(50, MotionEvent.ACTION_UP, 150, 250));
        // Each coordinate is multiplied by the scale: 100 x 0.66 = 66, 200 x 0.66 = 132, 150 x
        // 0.66 = 99, 250 x 0.66 = 165. Down and up both call nativeAddTouch, with true marking the
        // up.
        assertEquals("engine: nativeAddTouch 66.00 132.00 false 0\n"
                + "engine: nativeMoveTouch 99.00 165.00\n"
                + "engine: nativeAddTouch 99.00 165.00 true 0\n", engineSaid());
    }

    @Test
    public void doubleTapIsAPressWithTwo() {
        startGL();
        game.mGLView.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 100, 200));
        game.mGLView.dispatchTouchEvent(touch(50, MotionEvent.ACTION_UP, 100, 200));
        game.mGLView.dispatchTouchEvent(touch(150, MotionEvent.ACTION_DOWN, 100, 200));
        // The second down, 100 ms after the up, is reported twice: first as a plain press, then
        // with 2 as the last value.
        assertEquals("engine: nativeAddTouch 100.00 200.00 false 0\n"
                + "engine: nativeAddTouch 100.00 200.00 true 0\n"
                + "engine: nativeAddTouch 100.00 200.00 false 0\n"
                + "engine: nativeAddTouch 100.00 200.00 false 2\n", engineSaid());
    }

    @Test
    public void tiltFollowsTheScreenRotation() {
        startGL();
        sense(Sensor.TYPE_ACCELEROMETER, 1, 2, 9);
        shadowOf(game.mGLView.mDisplay).setRotation(Surface.ROTATION_90);
        sense(Sensor.TYPE_ACCELEROMETER, 1, 2, 9);
        // At ROTATION_90 the reading is turned: (1, 2) becomes (-2, 1), that is (-y, x).
        assertEquals("engine: nativeAccelerometer 1.00 2.00\nengine: nativeAccelerometer -2.00 1.00\n", engineSaid());
    }

    @Test
    public void twoStrongChangesWithinASecondShakeOnce() throws Exception {
        startGL();
        // The shake detector reads the wall clock and takes at most one reading every 100 ms.
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9);
        // Sleeping 150 ms clears the gate each time; the jump to 20 along x and the drop back are
        // the two strong changes.
        Thread.sleep(150);
        sense(Sensor.TYPE_ACCELEROMETER, 20, 0, 9);
        Thread.sleep(150);
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9);
        // Splitting with limit -1 keeps trailing empty parts, so the number of pieces minus one is
        // the number of nativeShake lines.
        assertEquals(1, engineSaid().split("nativeShake", -1).length - 1);
    }

    @Test
    public void rotationVectorWinsOverAccelerometerAndMagneticField() {
        DemoRenderer renderer = startGL();
        for (int i = 0; i < 10; i++) { // the readings are smoothed
            sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
            sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
        }
        float[] fromFields = renderer.phoneOri.getMatrix();
        // A 1 in the last element shows that the accelerometer and magnetic readings have produced
        // a 4x4 rotation matrix.
        assertEquals(1f, fromFields[15], 0f);

        float half = (float) Math.sqrt(0.5); // 90 degrees about z
        // Quaternion x, y, z, w of (0, 0, sin 45°, cos 45°); the accelerometer and magnetic
        // readings that follow must leave the result unchanged.
        sense(Sensor.TYPE_ROTATION_VECTOR, 0, 0, half, half);
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
        float[] expected = new float[16];
        SensorManager.getRotationMatrixFromVector(expected, new float[] { 0, 0, half, half });
        assertArrayEquals(expected, renderer.phoneOri.getMatrix(), 0f);

        engineSaid();
        renderer.onDrawFrame(null);
        // The rows are 0 -1 0 0, 1 0 0 0, 0 0 1 0 and 0 0 0 1; rounding can print a tiny negative
        // as -0.00, which the replace folds into 0.00.
        assertEquals("engine: nativeRender 0.00 -1.00 0.00 0.00 1.00 0.00 0.00 0.00 0.00 0.00 1.00 0.00 0.00 0.00 0.00 1.00\n",
                engineSaid().replace("-0.00", "0.00"));
    }
}
