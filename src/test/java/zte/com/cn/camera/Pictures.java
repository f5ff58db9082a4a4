package zte.com.cn.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/** Pictures for the tests, and a camera whose takePicture hands on a real JPEG. */
public class Pictures {
    public static final int WIDTH = 256;
    public static final int HEIGHT = 192;
    public static final byte[] JPEG = jpeg(Color.BLUE);

    public static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        public static JpegCamera sLast;
        @RealObject private Camera mCamera;

        @Override
        @Implementation
        protected void startPreview() {
            super.startPreview();
            sLast = this;
        }

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(JPEG, mCamera);
        }
    }
}
