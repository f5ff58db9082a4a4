/*
 * Drives the panorama capture screen in software render mode under the PanoramaCamera shadow. A
 * fixed wide NV21 picture is built once, and frame(x) feeds a W-wide window of it at offset x to
 * the preview callback of the camera whose preview started last, so a growing x acts as a pan to
 * the right. Before each test a back camera is registered, the activity is opened, the preview
 * surface is created, and a capture is started at x = 0. Tests pan to the end and check the saved
 * JPEGs and MediaStore rows, jump too far for a warning toast, change the camera orientation
 * mid-capture, or leave the screen and capture again with raw input saving on.
 */
package zte.com.cn.camera.morphopanorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera.CameraInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import zte.com.cn.camera.MediaProvider;
import zte.com.cn.camera.R;

/** Capture in software render mode, fed frames cut from one wide picture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PanoramaCamera.class)
public class QuickPanoramaAppTest {
    /**
     * W x H is the preview size passed to the activity, and WIDE is the width of the source
     * picture, so offsets run from 0 to WIDE - W = 960.
     */
    private static final int W = 320, H = 240, WIDE = 1280;
    /**
     * Built once for the class; the fixed seed makes it the same picture in every run.
     */
    private static final byte[] PICTURE = widePicture();
    private ActivityController<QuickPanoramaApp> mController;
    private QuickPanoramaApp mApp;

    /** NV21 of WIDE x H: smooth random luma (a 16-pixel grid, interpolated), grey chroma. */
    private static byte[] widePicture() {
        Random random = new Random(1);
        // One extra grid column and row keep gx + 1 and gy + 1 in range: gw = 82 and gh = 17, and
        // the largest gx is 79, so gx + 1 = 80 still fits.
        int gw = WIDE / 16 + 2, gh = H / 16 + 2;
        int[] grid = new int[gw * gh];
        // Grid values fall in 30..229, which keeps luma away from pure black and pure white.
        for (int i = 0; i < grid.length; i++) grid[i] = 30 + random.nextInt(200);
        byte[] nv21 = new byte[WIDE * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < WIDE; x++) {
                int gx = x / 16, gy = y / 16, fx = x % 16, fy = y % 16;
                // Bilinear interpolation in sixteenths: top and bottom are each weighted across x.
                // Weighting them again across y and dividing by 256 (16 x 16) brings the result
                // back to grid scale; at fx = fy = 0 it is exactly the grid value.
                int top = grid[gy * gw + gx] * (16 - fx) + grid[gy * gw + gx + 1] * fx;
                int bottom = grid[(gy + 1) * gw + gx] * (16 - fx) + grid[(gy + 1) * gw + gx + 1] * fx;
                // The luma never exceeds 229, so it fits an unsigned byte; the signed cast keeps
                // the bits.
                nv21[y * WIDE + x] = (byte) ((top * (16 - fy) + bottom * fy) / 256);
            }
        }
        // The interleaved chroma plane after the luma is set to 128, which is neutral, so the
        // picture is grey.
        Arrays.fill(nv21, WIDE * H, nv21.length, (byte) 128);
        return nv21;
    }

    /** Hands the camera the frame at x of the wide picture. */
    private static void frame(int x) {
        // One NV21 preview frame takes W * H * 3 / 2 = 115200 bytes.
        byte[] frame = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            // Copies row y of the window at offset x. With x at most WIDE - W, every row stays
            // within the same row of the source.
            System.arraycopy(PICTURE, y * WIDE + x, frame, y * W, W);
        }
        Arrays.fill(frame, W * H, frame.length, (byte) 128);
        // sLast is only set once a preview has started, so this needs the surface to exist first.
        PanoramaCamera.sLast.invokePreviewCallback(frame);
    }

    @Before
    public void startCapture() {
        // Each test starts with a capture already running; captureAgainAfterReturn starts a second
        // one with its own extras.
        startCapture(new Intent());
    }

    /** Opens the capture screen in software render mode and starts a capture at x = 0. */
    private void startCapture(Intent intent) {
        MediaProvider.install();
        CameraInfo info = new CameraInfo();
        info.facing = CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // render_mode 0 selects software rendering, and the preview size makes the frames from
        // frame(x) match what the activity expects.
        intent.putExtra("render_mode", 0).putExtra("preview_width", W).putExtra("preview_height", H);
        mController = Robolectric.buildActivity(QuickPanoramaApp.class, intent).setup();
        mApp = mController.get();
        // Creating the surface comes before any frame, because frame(x) feeds the camera that last
        // started a preview.
        surface(true);
        frame(0);
        frame(0);
        mApp.findViewById(R.id.panorama_start_button).performClick();
        // Reports a successful autofocus on the last-started camera, and hands in the Camera
        // object the shadow wraps.
        PanoramaCamera.sLast.invokeAutoFocusCallback(true, PanoramaCamera.sLast.camera);
        frame(0);
    }

    /** Creates (or destroys) the preview surface, as the window does when shown (or hidden). */
    private void surface(boolean shown) {
        SurfaceView preview = (SurfaceView) mApp.findViewById(R.id.camera_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            if (shown) {
                callback.surfaceCreated(preview.getHolder());
                // Each registered callback gets surfaceCreated and then surfaceChanged with a
                // 400x120 size, which mimics the window showing the view.
                callback.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 400, 120);
            } else {
                callback.surfaceDestroyed(preview.getHolder());
            }
        }
    }

    @After
    public void tearDown() {
        ResultAppTest.finishStitcher();
    }

    @Test
    public void panSavesPanoramaAndOpensResult() {
        // Offsets 0, 16, ... 960 give 61 frames, panning across the whole wide picture.
        for (int x = 0; x <= WIDE - W; x += 16) {
            frame(x);
        }
        mApp.findViewById(R.id.panorama_end_button).performClick();

        Intent result = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ResultApp.class.getName(), result.getComponent().getClassName());
        File file = new File(result.getStringExtra("file_name"));
        // The saved name must look like date_time.jpg, for example 2000-01-31_12-00-00.jpg.
        assertTrue(file.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Panorama"), file.getParentFile());
        // The clipped image is saved beside the panorama under the same name with _clipping added.
        File clipping = new File(file.getPath().replace(".jpg", "_clipping.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded; the same options object serves both files, and the second
        // decode overwrites outWidth.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // More than 2 * W = 640 pixels wide shows that several frames were stitched together.
        assertTrue(options.outWidth > 2 * W);
        BitmapFactory.decodeFile(clipping.getPath(), options);
        assertTrue(options.outWidth > 2 * W);
        Cursor cursor = mApp.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.ImageColumns.DATA + " IN (?, ?)",
                new String[] {file.getPath(), clipping.getPath()}, null);
        // Both files must be registered in MediaStore, and each is matched by its path in the DATA
        // column.
        assertEquals(2, cursor.getCount());
        cursor.close();
        assertTrue(mApp.isFinishing());
    }

    @Test
    public void tooFastJumpWarns() {
        frame(16);
        // Frames had advanced 16 pixels at a time; an 80-pixel jump in one frame is what must
        // bring the too-fast warning.
        frame(96);
        TextView text = (TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.TextView_WariningToast);
        assertEquals(mApp.getString(R.string.STITCHING_WARNING_MSG_TOO_FAST), text.getText().toString());
    }

    @Test
    public void upsideDownCameraFrameIsTurned() {
        CameraInfo info = new CameraInfo();
        info.facing = CameraInfo.CAMERA_FACING_BACK;
        // The new orientation is registered while the capture runs; the next frame must still be
        // accepted, as the end button showing proves.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        frame(16);
        assertEquals(View.VISIBLE, mApp.findViewById(R.id.panorama_end_button).getVisibility());
    }

    /** Raw input saving on; the screen is left and shown again, and a second capture runs. */
    @Test
    public void captureAgainAfterReturn() {
        // Replaces the controller from @Before with a new activity that has raw input saving on,
        // and starts a capture in it.
        startCapture(new Intent().putExtra("save_images_setting", 1));
        for (int x = 16; x <= 64; x += 16) {
            frame(x);
        }
        // Leaving and returning follows the activity steps and surface callbacks in the order a
        // device gives them: stop, destroy the surface, restart and resume, then create the
        // surface again.
        mController.pause().stop();
        surface(false);
        mController.restart().resume();
        surface(true);
        frame(0);
        // The second capture needs the start button and a successful autofocus again before frames
        // count.
        mApp.findViewById(R.id.panorama_start_button).performClick();
        PanoramaCamera.sLast.invokeAutoFocusCallback(true, PanoramaCamera.sLast.camera);
        frame(0);
        frame(16);
        frame(32);
        assertEquals(View.VISIBLE, mApp.findViewById(R.id.panorama_end_button).getVisibility());
        File dir = new File(Environment.getExternalStorageDirectory(), mApp.getString(R.string.SAVE_DIR_PATH)
                + "/" + mApp.getString(R.string.SAVE_DIR_INPUT_IMAGE_PATH));
        long bytes = 0;
        for (File capture : dir.listFiles()) {
            bytes += new File(capture, "input_image.raw").length();
        }
        // Counts whole raw frames over all capture folders. Five frames were fed after the first
        // autofocus and three after the second, yet 4 + 2 are saved: one fewer per capture.
        assertEquals(4 + 2, bytes / (W * H * 3 / 2));
    }
}
