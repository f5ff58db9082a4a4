/*
 * Drives the camera activity through its snap modes and checks which screen each mode starts and
 * what it leaves on disk. Before each test the media provider is installed and the camera is
 * started through Host; after it the activity is run down to destroy. chooseSnapMode opens the
 * indicator bar popup and clicks an entry by its text. shootFrames presses the shutter and pushes
 * made-up YUV preview frames to the last shadow camera. The burst test instead queues JPEGs in
 * Pictures.JpegCamera.sNext, which takePicture hands out in order.
 */
package zte.com.cn.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera.Size;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import zte.com.cn.camera.cinemagraph.DrawActivity;
import zte.com.cn.camera.preference.ComboPreferences;
import zte.com.cn.camera.util.CameraParameterKeyConstant;
import zte.com.cn.camera.morphopanorama.MainApp;
import zte.com.cn.camera.objectErease.ObjectEreasePreviewActivity;
import zte.com.cn.camera.objectErease.ObjectEreaseUtils;
import zte.com.cn.camera.ui.ext.SecondLevelSettingButton;

/** The snap mode chosen in the indicator bar decides what the camera screen does next. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.MountedApp.class, shadows = Pictures.JpegCamera.class)
public class SnapModeTest {
    private ActivityController<Camera> mController;
    private Camera mCamera;

    @Before
    public void startCamera() {
        MediaProvider.install();
        mController = Host.startCamera();
        mCamera = mController.get();
    }

    @After
    public void closeCamera() {
        // Pause, stop and destroy in lifecycle order, so each test ends with its activity
        // destroyed.
        mController.pause().stop().destroy();
    }

    // Opens the snap-mode popup from the bar and picks the entry with this name.
    private void chooseSnapMode(int entry) {
        SecondLevelSettingButton icon = (SecondLevelSettingButton) mCamera.findViewById(R.id.snap_modes_indicator_bar_icon);
        Host.tap(mCamera.findViewById(R.id.indicator_bar), icon);
        ListView modes = (ListView) icon.getPopupWindow().findViewById(R.id.settingList);
        String name = mCamera.getString(entry);
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            // Items are matched by their displayed text, so an entry is found only if its toString
            // equals the string resource.
            if (name.equals(modes.getAdapter().getItem(i).toString())) {
                shadowOf(modes).performItemClick(i);
                Host.idle();
                return;
            }
        }
        // Throwing here makes a missing or renamed mode fail the test instead of passing
        // unnoticed.
        throw new AssertionError(name + " is not offered");
    }

    // Presses the shutter and feeds the camera grey preview frames, each brighter than the last.
    private Size shootFrames(int count) {
        mCamera.findViewById(R.id.shutter_button).performClick();
        // Frames are sized to the preview size the parameters hold after the shutter press.
        Size size = CameraHolder.getCameraParameters().getPreviewSize();
        for (int i = 0; i < count; i++) {
            // Luma plane of width*height bytes plus half as many chroma bytes, the 4:2:0 layout: a
            // 640x480 preview gives 460800 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            // 128 is neutral chroma, so every frame is grey.
            Arrays.fill(frame, (byte) 128);
            // Only the luma plane changes. Frame i gets 16+20i, so frames 0 to 9 run from 16 to
            // 196. The byte cast keeps only the low eight bits, so frame 12 (256) becomes 0.
            Arrays.fill(frame, 0, size.width * size.height, (byte) (16 + 20 * i));
            Pictures.JpegCamera.sLast.invokePreviewCallback(frame);
        }
        // Runs the work the frames posted to the main looper before the caller inspects results.
        Host.idle();
        return size;
    }

    @Test
    public void cinemagraphShutterWritesFramesAndStartsPainting() {
        chooseSnapMode(R.string.pref_camera_snapmode_entry_cinemagraph);
        Size size = shootFrames(10);
        Intent started = shadowOf(mCamera).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), started.getComponent().getClassName());
        // Ten frames give {1, 11}: the first frame number and one past the last, matching files
        // 001 to 010.
        assertArrayEquals(new int[] {1, 11}, started.getIntArrayExtra("frameNum"));
        assertEquals(size.width, started.getIntExtra("width", 0));
        assertEquals(size.height, started.getIntExtra("height", 0));
        String dir = started.getStringExtra("inputdir");
        // Frame files carry three-digit numbers, so frame 1 is image_input001.jpg; inputdir
        // already ends with a separator.
        Bitmap first = BitmapFactory.decodeFile(dir + "image_input001.jpg");
        Bitmap last = BitmapFactory.decodeFile(dir + "image_input010.jpg");
        assertEquals(size.width, last.getWidth());
        // Luma rose from 16 in frame 0 to 196 in frame 9, so the decoded last frame must be over
        // 100 redder at its corner.
        assertTrue(Color.red(last.getPixel(0, 0)) > Color.red(first.getPixel(0, 0)) + 100);
    }

    @Test
    public void photoclearShutterDumpsFramesAndStartsObjectErase() {
        chooseSnapMode(R.string.pref_camera_snapmode_entry_photoclear);
        Size size = shootFrames(15);
        Intent started = shadowOf(mCamera).getNextStartedActivity();
        assertEquals(ObjectEreasePreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(size.width, started.getIntExtra("width", 0));
        assertEquals(size.height, started.getIntExtra("height", 0));
        // The default is true, so only an explicit false passes.
        assertFalse(started.getBooleanExtra("still_image_mode", true));
        assertEquals(1, started.getIntExtra("process_path", 0));
        // Each preview frame is dumped raw to its own file, so there are 15 files, each the size
        // of one frame.
        File[] frames = new File(ObjectEreaseUtils.getSavedPath()).listFiles();
        assertEquals(15, frames.length);
        assertEquals(size.width * size.height * 3 / 2, frames[0].length());
    }

    // A scene of one-pixel checks, shaken sideways by this many pixels, at six times a thumbnail.
    private static byte[] scene(int shake) {
        int width = 768;
        int height = 576;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sum = 0;
                for (int k = 0; k <= shake; k++) {
                    sum += (x + k + y) % 2 * 255;
                }
                pixels[y * width + x] = Color.rgb(sum / (shake + 1), sum / (shake + 1), sum / (shake + 1));
            }
        }
        return Pictures.jpeg(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void burstShutterSavesPicturesAndStartsSelectorOnSharpest() {
        // The host's camera reports no burst support, so the mode is stored as a device would.
        new ComboPreferences(mCamera).edit().putString(CameraParameterKeyConstant.KEY_SNAPMODE, "burst")
                .putString(CameraParameterKeyConstant.KEY_SNAPMODE_BURST, "10").commit();
        // Shot i gets shake 1 + i % 3, giving 1, 2, 3, 1, 2, 3, then 0 at shot 6, then 2, 3, 1;
        // shot 6 is the only sharp scene.
        for (int i = 0; i < 10; i++) {
            Pictures.JpegCamera.sNext.add(scene(i == 6 ? 0 : 1 + i % 3));
        }
        // Every takePicture answers within the call, so the started intent is read right after the
        // click with no idling.
        mCamera.findViewById(R.id.shutter_button).performClick();

        Intent started = shadowOf(mCamera).getNextStartedActivity();
        assertEquals(OptimizationSmartSelector.START_SMART_SELECTOR, started.getAction());
        ArrayList<String> paths = started.getStringArrayListExtra(OptimizationSmartSelector.KEY_IMAGE_FILE_PATHS);
        // Ten distinct paths in a set show that no shot overwrote another.
        assertEquals(10, new HashSet<String>(paths).size());
        for (String path : paths) {
            assertTrue(new File(path).isFile());
        }
        assertEquals(Arrays.asList(90, 90, 90, 90, 90, 90, 90, 90, 90, 90),
                started.getIntegerArrayListExtra(OptimizationSmartSelector.KEY_IMAGE_ORIENTATIONS));
        // Index 6 is the unshaken scene, the sharpest of the ten.
        assertEquals(6, started.getIntExtra(OptimizationSmartSelector.KEY_BEST_IMAGE_INDEX, -1));
    }

    @Test
    public void panoramaModeStartsThePanoramaModule() {
        // Choosing this mode alone starts the panorama screen; no shutter press is needed.
        chooseSnapMode(R.string.pref_camera_snapmode_entry_morphopanorama);
        Intent started = shadowOf(mCamera).getNextStartedActivity();
        assertEquals(MainApp.class.getName(), started.getComponent().getClassName());
    }
}
