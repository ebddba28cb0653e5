package com.lorvitix.goalie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class UselessTest extends GameTest {

    @Test
    public void launcherStartsTheGameWithAdsSplashAndSounds() throws Exception {
        // Resolves the launcher the manifest declares instead of building Useless directly, so a
        // different launcher class would fail the cast below.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorvitix.goalie");
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        game = (Useless) Robolectric.buildActivity(launcher, intent).setup().get();
        // The sound pool shadow reports each load on the main looper, so idling is what lets
        // soundLoaded turn true.
        idle(500);

        assertTrue(ShadowLog.getLogsForTag("Chartboost").stream().anyMatch(log -> log.msg.equals("session started")));
        assertTrue(ShadowLog.getLogsForTag("Chartboost").stream().anyMatch(log -> log.msg.equals("interstitial cached")));
        assertSame(game.layout, game.mGLView.getParent());
        assertSame(game.imageView, game.layout.getChildAt(1)); // splash over the GL view
        assertNotNull(game.imageView.getDrawable());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(game.soundLoaded);
        for (int sound : game.sounds) assertNotEquals(0, sound);
        assertTrue(engineSaid().contains("engine: nativeResume"));
    }

    @Test
    public void ratingPromptShowsOnceFromTheSecondLaunch() {
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Application state lasts for the whole test, so this launch counts as the second and
        // shows the prompt.
        launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate World Cup Goalie Challenge?", shadowOf(prompt).getTitle());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handler run before the started activity is read.
        idle(0);
        assertEquals("market://details?id=com.lorvitix.goalie", shadowOf(game).getNextStartedActivity().getDataString());

        // Clearing the recorded dialogs lets the third launch show that the prompt does not come
        // back.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Without the store app the web page opens, and without a browser a toast says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, an intent that nothing resolves cannot start, so the store
        // link fails and the web page opens in the browser registered here.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lorvitix.goalie"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        game.reviewThisApp();
        assertEquals(web.getDataString(), shadowOf(game).getNextStartedActivity().getDataString());

        // With the browser gone, neither intent resolves and the game says so with a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(web, "browser");
        game.reviewThisApp();
        assertEquals("Google Play app not found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void engineShowsAnInterstitialAndBackClosesItFirst() {
        launch();
        engineSaid();
        send(21, 0);
        assertTrue(engineSaid().contains("engine: nativeCheckDisplayAdOk"));

        game.onBackPressed(); // closes the ad, not the game
        assertFalse(game.isFinishing());
        assertEquals("engine: nativeFinishedAd\nengine: nativeFinishedAd\n", engineSaid());
        assertEquals(2, ShadowLog.getLogsForTag("Chartboost").stream().filter(log -> log.msg.equals("interstitial cached")).count());

        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void menuKeyIsEngineButtonZero() {
        launch();
        engineSaid();
        // onKeyUp returns true, so the key is consumed rather than passed on.
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertEquals("engine: nativeButton 0\n", engineSaid());
    }

    @Test
    public void soundsPlayLoopStopAndChangePitch() {
        launch();
        // The pool shadow names sounds sound0, sound1, ... in load order, so sound0 is the first
        // sound loaded and sound3 the fourth.
        DeviceShadows.LoadingSoundPool pool = Shadow.extract(game.sp);

        send(12, 0); // music loops
        send(12, 0); // and is not restarted while it plays
        send(12, 3); // whistle plays once
        send(12, 10); // no such sound
        assertEquals(1, pool.getPathPlaybacks("sound0").size());
        // In SoundPool a loop of -1 repeats forever and 0 plays once.
        assertEquals(-1, pool.getPathPlaybacks("sound0").get(0).loop);
        assertEquals(0, pool.getPathPlaybacks("sound3").get(0).loop);
        assertEquals(1f, pool.rate, 0f);

        // The value is a percentage: 150 gives a rate of 1.5, applied to the sound played last.
        send(14, 150); // pitch of the whistle, the current sound
        assertEquals(1.5f, pool.rate, 0f);

        send(13, 0);
        assertFalse(game.soundOn);
        send(12, 0); // stopped music can start again
        assertEquals(2, pool.getPathPlaybacks("sound0").size());
    }

    @Test
    public void splashStaysUntilTheEngineRemovesIt() {
        launch();
        // Command 16 marks the game ready but leaves the splash attached.
        send(16, 0);
        assertTrue(game.readyToGo);
        assertNotNull(game.imageView.getParent());

        send(17, 0);
        assertNull(game.imageView);
        assertNull(game.progressBar);
        assertNull(game.status);
        assertEquals(1, game.layout.getChildCount());
    }

    @Test
    public void lowResolutionShrinksTheBufferToTwoThirds() {
        launch();
        // Command 9 scales the GL buffer to 0.66 in width, with a looser check on the height.
        send(9, 0);
        assertEquals(0.66f, game.mGLView.wScale, 0.001f);
        assertEquals(0.66f, game.mGLView.hScale, 0.01f);
    }

    @Test
    public void cameraErrorShowsADialog() {
        launch();
        // Command 20 shows the same dialog as a camera start with no camera.
        send(20, 0);
        assertEquals("Camera Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void toastFromAnyThreadReplacesTheLastAndShareOffersAChooser() throws Exception {
        launch();
        // showToast runs off the main thread; join and then idle(0) let whatever it posted to the
        // main looper run before the toast is checked.
        Thread engineThread = new Thread(() -> game.showToast("Goal!"));
        engineThread.start();
        engineThread.join();
        idle(0);
        Toast first = game.myToast;
        assertEquals("Goal!", ShadowToast.getTextOfLatestToast());

        game.showToast("Saved");
        idle(0);
        // A new toast cancels the one kept in myToast, so toasts replace each other rather than
        // queue.
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        game.shareString("I saved 12 goals");
        // shareString starts a chooser that wraps the intent carrying the text.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I saved 12 goals", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Stands in for the gallery: one image with its file path and its recorded rotation. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test and the provider instance Robolectric creates share one image.
         */
        static File image;
        static Integer orientation; // null: the gallery does not know it
        static String path; // null: the gallery has no file path for it

        /**
         * Writes a blank PNG of the given size to the cache folder, records the rotation and path
         * to report, and returns the one URI the provider serves; each call replaces the previous
         * image.
         */
        static Uri serve(int width, int height, Integer recordedOrientation) throws Exception {
            image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            orientation = recordedOrientation;
            path = image.getPath();
            return Uri.parse("content://gallery/images/1");
        }

        @Override public boolean onCreate() { return true; }

        /**
         * Answers a one-column query: for "orientation" it returns the recorded rotation, or no
         * rows when that is null; any other column gets the file path, which may be null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (projection[0].equals("orientation") && orientation == null) return cursor;
            cursor.addRow(new Object[] { projection[0].equals("orientation") ? orientation : path });
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same image, read-only.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * The gallery only serves; writes change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedBackgroundIsKeptAt1024SquareAndCancelDeletesIt() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        launch();
        File kept = new File(game.getFilesDir(), "bgimage.png");

        // Request code 1 with RESULT_OK keeps the picked 600x800 image as bgimage.png, scaled to
        // 1024 by 1024 although the picture is not square.
        game.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Gallery.serve(600, 800, 0)));
        assertTrue(game.imageSaved);
        Bitmap background = BitmapFactory.decodeFile(kept.getPath());
        assertEquals(1024, background.getWidth());
        assertEquals(1024, background.getHeight());

        game.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertFalse(kept.exists());

        Uri noPath = Gallery.serve(600, 800, 0);
        // Clearing the path after serving makes the query return a null path; the image is still
        // read and kept, since the file exists again after the delete above.
        Gallery.path = null;
        game.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(noPath));
        assertTrue(kept.exists());
    }

    @Test
    public void pickedImagesAreTurnedUpright() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Rotations 0 and 180 keep the portrait size, 90 swaps it to 800x600, and an unknown
        // rotation keeps it.
        assertEquals("600x800", upright(600, 800, 0));
        assertEquals("600x800", upright(600, 800, 180));
        assertEquals("600x800", upright(600, 800, null));
        assertEquals("800x600", upright(600, 800, 90));
        // a landscape image with no recorded rotation is taken as turned by 90 degrees
        assertEquals("600x800", upright(800, 600, 0));
    }

    /** The size of a picked image of this size and recorded rotation once turned upright. */
    private static String upright(int width, int height, Integer orientation) throws Exception {
        // Each call serves a fresh image of this size, which the game reads back through the
        // provider.
        Bitmap image = Useless.getCorrectlyOrientedImage(RuntimeEnvironment.getApplication(), Gallery.serve(width, height, orientation));
        return image.getWidth() + "x" + image.getHeight();
    }

    @Test
    public void pauseLetsEverythingGoAndResumeStartsItAgain() {
        startGL();
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);

        controller.pause();
        assertTrue(engineSaid().contains("engine: nativePause"));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertNull(game.sp);
        // Pausing finishes the activity as well as stopping the engine, the sensors and the sound
        // pool.
        assertTrue(game.isFinishing());
        send(20, 0); // the poll loop is stopped
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        controller.resume();
        // Idling lets the sounds reload and the poll loop start again.
        idle(500);
        assertTrue(engineSaid().contains("engine: nativeResume"));
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        assertNotNull(game.sp);
        send(20, 0);
        // The dialog appearing now shows that the poll loop is running again.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
