/*
 * Makes solid-colour test JPEGs by compressing an ARGB bitmap at quality 90, and shadows
 * android.hardware.Camera so that takePicture answers at once. JpegCamera keeps the last camera
 * that started preview in sLast, so tests can push preview frames to it. takePicture hands out
 * pictures queued in sNext in the order they were added, then JPEG once the queue is empty.
 */
package zte.com.cn.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

/** Pictures for the tests, and a camera whose takePicture hands on a real JPEG. */
public class Pictures {
    public static final int WIDTH = 256;
    public static final int HEIGHT = 192;
    /**
     * The blue picture every shot returns while sNext is empty.
     */
    public static final byte[] JPEG = jpeg(Color.BLUE);

    public static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return jpeg(bitmap);
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Set on each startPreview and null until a preview starts; tests push preview frames
         * through it.
         */
        public static JpegCamera sLast;
        // Pictures the next shots give, before the plain one.
        public static final ArrayDeque<byte[]> sNext = new ArrayDeque<byte[]>();
        @RealObject private Camera mCamera;

        @Override
        @Implementation
        protected void startPreview() {
            super.startPreview();
            // Set after super returns, so it points only at a camera whose preview started.
            sLast = this;
        }

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // The shutter callback runs first, then the JPEG callback, both before takePicture
            // returns; the raw callback is never called.
            if (shutter != null) {
                shutter.onShutter();
            }
            // poll takes the head of the queue, so queued pictures come out in the order they were
            // added.
            jpeg.onPictureTaken(sNext.isEmpty() ? JPEG : sNext.poll(), mCamera);
        }
    }
}
