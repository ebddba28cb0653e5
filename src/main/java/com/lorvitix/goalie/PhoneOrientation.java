/*
 * Builds a device orientation matrix from the hardware sensors and passes accelerometer readings
 * on to the activity's GL view. start registers one listener with the accelerometer, magnetometer,
 * gravity and rotation-vector sensors at the fastest rate, and finish unregisters it from all of
 * them, so start must run first. A rotation-vector reading sets the matrix directly, and once one
 * has arrived the fallback stops. Until then the matrix comes from smoothed gravity (or
 * accelerometer readings, if no gravity reading has come) and magnetic field readings.
 */
package com.lorvitix.goalie;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class PhoneOrientation {

	private SensorEventListener listener;
	private SensorManager sensorMan;
	private Sensor sensorMagn, sensorAcce, sensorRotv, sensorGrav;
	/**
	 * Holds a 4x4 rotation matrix that is replaced by a new array on each update rather than
	 * written in place, and is all zeros until the first computation.
	 */
	private float[] matrix = new float[16];
	boolean haveGrav = false;
	boolean haveAccel = false;
	boolean haveMag = false;
	private float[] geomagnetic = new float[3];
	private float[] acceleration = new float[3];
	public Useless parent;

	public void start(Useless context) {
		parent=context;
		listener = new SensorEventListener() {

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				// Each stored value becomes 7.5% of the new sample plus 92.5% of the old one, so a
				// steady 9.8 reading starting from 0 gives 0.735 after one event.
				float alpha = 0.075f;
				switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:	
					// Every accelerometer event goes on to the GL view as tilt and shake input,
					// even when gravity data drives the orientation.
					parent.mGLView.onSensorChanged(event);
					// Once a gravity reading has arrived, the raw accelerometer stops feeding the
					// shared acceleration array.
					if(!haveGrav){
					acceleration[0] = event.values[0] * alpha + acceleration[0]
							* (1 - alpha);
					acceleration[1] = event.values[1] * alpha + acceleration[1]
							* (1 - alpha);
					acceleration[2] = event.values[2] * alpha + acceleration[2]
							* (1 - alpha);
					haveAccel = true;
					}
					break;
				case Sensor.TYPE_GRAVITY:
					acceleration[0] = event.values[0] * alpha + acceleration[0]
							* (1 - alpha);
					acceleration[1] = event.values[1] * alpha + acceleration[1]
							* (1 - alpha);
					acceleration[2] = event.values[2] * alpha + acceleration[2]
							* (1 - alpha);
					haveGrav = true;
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					geomagnetic[0] = event.values[0] * alpha + geomagnetic[0]
							* (1 - alpha);
					geomagnetic[1] = event.values[1] * alpha + geomagnetic[1]
							* (1 - alpha);
					geomagnetic[2] = event.values[2] * alpha + geomagnetic[2]
							* (1 - alpha);
					haveMag = true;
					break;
				case Sensor.TYPE_ROTATION_VECTOR:
					haveRotv = true;
					float matrx[] = new float[16];
					SensorManager.getRotationMatrixFromVector(matrx,
							event.values);
					matrix = matrx;
					break;
				default:
					// Other sensor types leave the matrix unchanged.
					return;
				}

				// The fallback needs both a gravity-like vector and a magnetic vector;
				// getRotationMatrix fills a 4x4 matrix when given a 16-element array.
				if (!haveRotv && (haveGrav || haveAccel) && haveMag) {
					float rotMat[] = new float[16];
					SensorManager.getRotationMatrix(rotMat, null, acceleration,
							geomagnetic);
					matrix = rotMat;
				}
			}
		};

		sensorMan = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensorAcce = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorMagn = sensorMan.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorGrav = sensorMan.getDefaultSensor(Sensor.TYPE_GRAVITY);
		sensorRotv = sensorMan.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		sensorMan.registerListener(listener, sensorAcce,
				SensorManager.SENSOR_DELAY_FASTEST);
		sensorMan.registerListener(listener, sensorMagn,
				SensorManager.SENSOR_DELAY_FASTEST);
		sensorMan.registerListener(listener, sensorGrav,
				SensorManager.SENSOR_DELAY_FASTEST);
		sensorMan.registerListener(listener, sensorRotv,
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	boolean haveRotv = false;

	public float[] getMatrix() {
		return matrix;
	}

	public void finish() {
		// Relies on start having set sensorMan and listener.
		sensorMan.unregisterListener(listener);
	}
}
