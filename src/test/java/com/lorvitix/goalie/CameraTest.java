/*
 * Checks the camera through the game's command poll: command 6 opens a camera beneath the GL view,
 * 7 stops it, and 8 saves a photo made from the camera picture, a kept GL frame and a logo. Each
 * test registers a back camera at id 0 and a front camera at id 1, and clears them afterwards.
 * Preview checks come after surfaceAppears.
 */
package com.lorvitix.goalie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSurfaceView;

/** Robolectric's camera stands in for the device's: one back camera and one front camera. */
public class CameraTest extends GameTest {

    @Before
    public void addCameras() {
        // The ids matter: getLastOpenedCameraId is compared with 0 for the back camera and 1 for
        // the front one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void removeCameras() {
        // The shadow's camera table is static, so without this the cameras would carry into the
        // next test.
        ShadowCamera.clearCameraInfo();
    }

    /** Android creates the preview's surface once the view is laid out. */
    void surfaceAppears() {
        // Calls surfaceCreated on every callback the game registered on the preview view's fake
        // holder, as Android would once the surface exists.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(game.cameraView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
    }

    @Test
    public void backCameraPreviewsBeneathTheGLViewUntilStopped() {
        launch();
        send(6, 0);
        assertTrue(game.cameraOn);
        assertFalse(game.frontCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The preview view goes in at index 0, so the GL view at index 1 draws over it.
        assertSame(game.cameraView, game.layout.getChildAt(0));
        assertSame(game.mGLView, game.layout.getChildAt(1));
        surfaceAppears();
        Camera camera = game.camera;
        assertTrue(shadowOf(camera).isPreviewing());

        send(7, 0);
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(game.cameraOn);
        assertSame(game.mGLView, game.layout.getChildAt(0));
    }

    @Test
    public void frontCameraWhenAskedAndErrorWithoutCamera() {
        launch();
        game.startCamera(true);
        assertTrue(game.frontCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        controller.pause(); // lets the camera go
        assertFalse(game.cameraOn);

        // With no cameras registered, command 6 leaves the camera off and shows the error dialog
        // instead.
        ShadowCamera.clearCameraInfo();
        launch();
        send(6, 0);
        assertFalse(game.cameraOn);
        assertEquals("Camera Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void photoCombinesPictureFrameAndLogoInPictures() {
        DemoRenderer renderer = startGL();
        send(6, 0);
        surfaceAppears();

        // Command 8 sets savingPhoto and leaves the preview running; the file is checked only
        // after a frame is kept and the looper idles.
        send(8, 0);
        assertTrue(game.savingPhoto);
        assertTrue(shadowOf(game.camera).isPreviewing());
        renderer.onDrawFrame(null); // the GL thread keeps this frame
        idle(50);

        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The name is the prefix, eight digits, an underscore, six digits and .jpg, and the same
        // path must have gone to the media scanner.
        assertTrue(saved[0].getName().matches("Sonic_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(640, photo.getWidth());
        assertEquals(480, photo.getHeight());
        assertColor(Color.BLUE, photo.getPixel(100, 100)); // the picture, through the clear GL frame
        assertColor(0xFFFF8C00, photo.getPixel(620, 460)); // the logo, bottom right
        assertColor(Color.BLUE, photo.getPixel(637, 477)); // 5 px in from the corner
        // After the save, the photo, the kept frame and the flag are all cleared, ready for the
        // next photo.
        assertNull(game.photo);
        assertNull(game.glImage);
        assertFalse(game.savingPhoto);
    }

    @Test
    public void photoWithTheCameraOffSavesNothing() {
        launch();
        send(8, 0);
        assertFalse(game.savingPhoto);
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles().length);
    }

    private static void assertColor(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) each within 12, leaving
        // alpha out, because the JPEG round trip moves colours a little; 0xFF0000FF read back as
        // 0xFF0306F8 passes. The message shows the actual colour in hex.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 12);
    }

    @Test
    public void statusShowsEachLongMessageOnceUntilTheSplashGoes() {
        launch(); // the first tick shows "Loading..."
        assertEquals("Loading...", game.status.getText().toString());
        // Before any message cbStr is empty, and the progress bar sits in the layout with the
        // splash.
        assertEquals("", game.cbStr);
        assertSame(game.layout, game.progressBar.getParent());

        // A message this short leaves the status at "Loading...", while "Ready" below replaces it.
        game.cbStr = "Hi!";
        idle(50);
        assertEquals("Loading...", game.status.getText().toString());
        game.cbStr = "Ready";
        idle(50);
        assertEquals("Ready", game.status.getText().toString());

        // Command 17 removes the splash; after that the poll loop leaves cbStr untouched.
        send(17, 0);
        game.cbStr = "Too late";
        idle(50);
        assertEquals("Too late", game.cbStr);
    }
}
