package com.lorvitix.goalie;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSoundPool;

/** The device's parts that Robolectric's own shadows leave out; robolectric.properties names them. */
public class DeviceShadows {

    /**
     * Loads sounds from asset file descriptors under the names "sound0", "sound1", ... in load
     * order, reports each load done on the main looper as the media service does, and keeps the
     * last rate set.
     */
    @Implements(SoundPool.class)
    public static class LoadingSoundPool extends ShadowSoundPool {
        @RealObject SoundPool pool;
        private SoundPool.OnLoadCompleteListener listener;
        private int loads = 0;
        public float rate;

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            int soundId = load("sound" + loads++, priority);
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoadComplete(pool, soundId, 0));
            return soundId;
        }

        @Override
        @Implementation
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
            super.setOnLoadCompleteListener(listener);
            this.listener = listener;
        }

        @Implementation
        protected void setRate(int streamID, float rate) {
            this.rate = rate;
        }
    }

    /** Takes a 640x480 blue picture and hands it on as a JPEG, as the camera does. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @RealObject Camera camera;

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 95, data);
            jpeg.onPictureTaken(data.toByteArray(), camera);
        }
    }
}
