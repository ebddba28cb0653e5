package com.lorvitix.goalie;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's calls on to native code, with the device's rotation matrix for each frame.
 */
class DemoRenderer implements GLSurfaceView.Renderer {
	Useless context;
	// Created with the first GL surface, so it is null until then.
	public PhoneOrientation phoneOri = null;
	private int width;
	private int height;

	public DemoRenderer(Useless context) {
		this.context = context;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit();
		// A surface is created again after the context is lost, but one orientation source is
		// enough. The GL view's onPause and onResume release and restart its sensors.
		if (phoneOri == null) {
			phoneOri = new PhoneOrientation();
			phoneOri.start(context);
		}
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		width = w;
		height = h;
		nativeResize(w, h);
	}

	public void onDrawFrame(GL10 gl) {
		nativeRender(phoneOri.getMatrix());
		// While a photo is being saved, one frame is kept for savePhoto to lay over the camera picture.
		if (context.savingPhoto && context.glImage == null) {
			context.glImage = readFrame();
		}
	}

	/**
	 * GL returns the rows bottom-up with the bytes in RGBA order, which read as little-endian ints
	 * are ABGR. The rows are flipped and red and blue swapped to give an upright ARGB bitmap.
	 */
	private Bitmap readFrame() {
		int[] pixels = new int[width * height];
		int[] upright = new int[width * height];
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[y * width + x];
				upright[(height - 1 - y) * width + x] = (pixel & 0xff00ff00) | ((pixel << 16) & 0x00ff0000) | ((pixel >> 16) & 0xff);
			}
		}
		return Bitmap.createBitmap(upright, width, height, Bitmap.Config.ARGB_8888);
	}

	private static native void nativeInit();
	private static native void nativeResize(int width, int height);
	private static native void nativeRender(float[] matrix);
}
