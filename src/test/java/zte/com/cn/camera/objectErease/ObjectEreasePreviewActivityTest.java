/*
 * Tests the object-erase preview screen on five recorded 160x120 NV21 frames in which a bright
 * square moves right over a flat background. The square should be found as a moving object in the
 * base frame and painted over with background. Before each test, old files in the camera folder
 * are deleted and new frames are dumped through ObjectEreaseUtils under the cache photoclear
 * folder. start opens the activity on those frames and awaitRender waits for the shown picture.
 * Tests cover the yellow selection frame, tapping to keep the object, save and share, starting
 * without extras, and the release and reuse of PhotoClearJNI instances, which liveInstances
 * counts.
 */
package zte.com.cn.camera.objectErease;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.jalravik.app.photocleardemotrial.PhotoClearJNI;

import zte.com.cn.camera.Host;
import zte.com.cn.camera.MediaProvider;
import zte.com.cn.camera.R;

@RunWith(RobolectricTestRunner.class)
public class ObjectEreasePreviewActivityTest {
    /**
     * BASE = 5 / 2 = 2, the middle frame, which is the one the erase result is checked against.
     */
    private static final int W = 160, H = 120, SIDE = 24, FRAMES = 5, BASE = FRAMES / 2;
    /**
     * Luma levels written into the frames; with neutral chroma they come back as grey levels in
     * the rendered picture.
     */
    private static final int BACKGROUND = 80, SQUARE = 220;
    /**
     * Resolved from the working directory. Save and the cleanup before each test both use this
     * folder.
     */
    private final File mCameraDir = new File("target/volume/DCIM/Camera").getAbsoluteFile();
    private ActivityController<ObjectEreasePreviewActivity> mController;
    private ImageView mImage;

    /** Left edge of the square in frame i: it moves right, never over its place in another frame. */
    private static int squareLeft(int i) {
        // Left edges are 8, 38, 68, 98 and 128. Each square is 24 wide, so a step of 30 leaves a
        // 6-pixel gap, and the last ends at 151, inside W = 160.
        return 8 + i * 30;
    }

    @Before
    public void recordFrames() {
        MediaProvider.install();
        File[] old = mCameraDir.listFiles();
        // listFiles gives null when the folder does not exist, so the loop then deletes nothing.
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        Context context = RuntimeEnvironment.getApplication();
        ObjectEreaseUtils.setSavedPath(new File(context.getCacheDir(), "photoclear") + "/");
        for (int i = 0; i < FRAMES; i++) {
            byte[] nv21 = new byte[W * H * 3 / 2];
            // Chroma at 128 keeps every frame grey, so only luma carries the square.
            Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    // The square spans rows 40..63 in every frame; only its column range moves.
                    boolean square = x >= squareLeft(i) && x < squareLeft(i) + SIDE && y >= 40 && y < 40 + SIDE;
                    nv21[y * W + x] = (byte) (square ? SQUARE : BACKGROUND);
                }
            }
            // Names 000.yuv to 004.yuv keep the frames in capture order.
            ObjectEreaseUtils.dumpRawData(String.format("%03d.yuv", i), nv21, context);
        }
    }

    @After
    public void close() {
        // Tests that already destroyed the activity set the controller to null, so it is not torn
        // down twice.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    private Bitmap start() throws Exception {
        // The frame size matches the recorded frames; the other two extras select the mode and
        // path these tests run.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObjectEreasePreviewActivity.class)
                .putExtra("width", W).putExtra("height", H)
                .putExtra("still_image_mode", false).putExtra("process_path", 1);
        mController = Robolectric.buildActivity(ObjectEreasePreviewActivity.class, intent).setup();
        mImage = (ImageView) mController.get().findViewById(R.id.ImageViewPreview);
        return awaitRender(null);
    }

    /** Runs the main looper until the screen shows a new rendered picture. */
    private Bitmap awaitRender(Bitmap old) throws Exception {
        // Polls up to 500 rounds. Each round idles the main looper and then sleeps 10 ms so work
        // off the main thread can move on, which gives up after about 5 seconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The bitmap is compared by identity with the old one, so a picture that is still
            // showing does not count as a new render.
            if (mImage.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) mImage.getDrawable()).getBitmap() != old) {
                return ((BitmapDrawable) mImage.getDrawable()).getBitmap();
            }
            Thread.sleep(10);
        }
        fail("no render");
        return null;
    }

    /** The base frame's square, where the picture shows it on the screen. */
    private RectF squareOnView() {
        // For the base frame this is x 68..92, y 40..64 in picture pixels, mapped through the
        // image view's matrix into view coordinates.
        RectF square = new RectF(squareLeft(BASE), 40, squareLeft(BASE) + SIDE, 40 + SIDE);
        mImage.getImageMatrix().mapRect(square);
        return square;
    }

    /** Bounds of the yellow (selected) frames drawn by the rectangle layer, or null. */
    private Rect yellowFrames() {
        ViewGroup rects = (ViewGroup) mController.get().findViewById(R.id.FrameLayoutRects);
        // Draws the rectangle layer into a bitmap and scans it for exact Color.YELLOW pixels; the
        // bounds grow to hold each one found.
        Bitmap shot = Bitmap.createBitmap(rects.getWidth(), rects.getHeight(), Bitmap.Config.ARGB_8888);
        rects.draw(new Canvas(shot));
        Rect bounds = null;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                if (shot.getPixel(x, y) == Color.YELLOW) {
                    if (bounds == null) {
                        bounds = new Rect(x, y, x + 1, y + 1);
                    }
                    bounds.union(x, y);
                }
            }
        }
        return bounds;
    }

    private static int grey(Bitmap picture, int x, int y) {
        // The rendered picture is grey, so the red channel stands for the grey level.
        return Color.red(picture.getPixel(x, y));
    }

    @Test
    public void framesAroundTheMovingSquareAndErasesIt() throws Exception {
        Bitmap picture = start();
        ViewGroup rects = (ViewGroup) mController.get().findViewById(R.id.FrameLayoutRects);
        // One child in the rectangle layer means one object was found.
        assertEquals(1, rects.getChildCount());
        RectF square = squareOnView();
        Rect frame = yellowFrames();
        // The square's mapped bounds are rounded outward before the check, so the yellow frame
        // must cover every pixel the square touches.
        assertTrue(frame + " around " + square, frame.contains(new Rect((int) square.left, (int) square.top,
                (int) Math.ceil(square.right), (int) Math.ceil(square.bottom))));
        assertTrue(frame + " tight on " + square, frame.width() < square.width() + 20
                && frame.height() < square.height() + 20);
        assertEquals(W, picture.getWidth());
        // The centre of the base square, (80, 52), must now be within 6 of the background level
        // 80, which shows the square was erased.
        assertEquals(BACKGROUND, grey(picture, squareLeft(BASE) + SIDE / 2, 40 + SIDE / 2), 6);
    }

    @Test
    public void tapOnTheFrameKeepsTheSquare() throws Exception {
        Bitmap erased = start();
        RectF square = squareOnView();
        // The tap lands on the rectangle layer, which lies over the picture.
        ViewGroup preview = (ViewGroup) mController.get().findViewById(R.id.FrameLayoutPreview);
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                square.centerX(), square.centerY(), 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                square.centerX(), square.centerY(), 0));
        // A tap on the selected object brings a new render in which the centre is back near SQUARE
        // = 220 and no yellow frame is drawn.
        Bitmap kept = awaitRender(erased);
        assertEquals(SQUARE, grey(kept, squareLeft(BASE) + SIDE / 2, 40 + SIDE / 2), 6);
        assertNull(yellowFrames());
    }

    @Test
    @Config(application = Host.MountedApp.class)
    public void saveCopiesTheResultIntoCameraFolder() throws Exception {
        start();
        mController.get().findViewById(R.id.id_save_button).performClick();

        // Exactly one file must appear, byte for byte equal to the rendered out.jpg. It must have
        // one MediaStore row with that path, and the screen must be finishing.
        File[] files = mCameraDir.listFiles();
        assertEquals(1, files.length);
        assertArrayEquals(Files.readAllBytes(new File(ObjectEreaseUtils.getSavedPath(), "out.jpg").toPath()),
                Files.readAllBytes(files[0].toPath()));
        Cursor cursor = mController.get().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.ImageColumns.DATA + "=?", new String[] {files[0].getPath()}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        assertTrue(mController.get().isFinishing());
    }

    @Test
    @Config(application = Host.MountedApp.class)
    public void shareWithoutTheRenderedFileSendsNothing() throws Exception {
        start();
        // With the rendered file deleted, share must start no activity and add no MediaStore row.
        new File(ObjectEreaseUtils.getSavedPath(), "out.jpg").delete();
        mController.get().findViewById(R.id.id_share_button).performClick();

        assertNull(shadowOf(mController.get()).getNextStartedActivity());
        Cursor cursor = mController.get().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void startsWithoutExtras() throws Exception {
        // Built with no intent extras; the test waits up to 500 rounds of about 10 ms for the
        // latest dialog to close.
        mController = Robolectric.buildActivity(ObjectEreasePreviewActivity.class).setup();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Initialized native instances: handles are 1 to 32 in the stand-in. */
    private static int liveInstances() {
        // Counts the handles 1..32 for which getDetectThreshold returns 0, which is how an
        // initialized instance is recognized here.
        int live = 0;
        for (int handle = 1; handle <= 32; handle++) {
            live += PhotoClearJNI.getDetectThreshold(handle, new int[1]) == 0 ? 1 : 0;
        }
        return live;
    }

    private static PhotoClearJNI initialized(PhotoClearJNI jni) {
        // Each instance is set up for the recorded frame size and count, with the activity's image
        // format and a single pass.
        jni.initialize(W, H, ObjectEreasePreviewActivity.STROBE_IMAGE_LIBRARY_IMAGE_FORMAT, FRAMES,
                PhotoClearJNI.Pass.ONE);
        return jni;
    }

    @Test
    public void cancelReleasesTheNativeInstance() throws Exception {
        // The count before start must match the count after cancel and destroy. The controller is
        // then set to null so @After does not destroy it a second time.
        int before = liveInstances();
        start();
        mController.get().findViewById(R.id.id_cancel_button).performClick();
        mController.pause().stop().destroy();
        mController = null;
        assertEquals(before, liveInstances());
    }

    @Test
    public void secondFinishLeavesOtherInstancesAlone() {
        PhotoClearJNI first = initialized(new PhotoClearJNI());
        // The first finish frees this instance's slot.
        first.finish();
        List<PhotoClearJNI> others = new ArrayList<PhotoClearJNI>();
        for (int i = 0; i < 32; i++) {
            // Thirty-two new instances take every free slot, including the one the first instance
            // gave up. Its second finish must therefore leave the live count unchanged.
            others.add(initialized(new PhotoClearJNI())); // fills every free slot, the first one's too
        }
        int live = liveInstances();
        first.finish();
        assertEquals(live, liveInstances());
        // The others are finished so later tests find free slots.
        for (PhotoClearJNI other : others) {
            other.finish();
        }
    }

    @Test
    public void instanceRendersAgainAfterReinitialize() {
        // The list of frame files dumped before each test, used directly by the native instance
        // without the activity.
        String[] frames = ObjectEreaseUtils.getRenderFileList(false).toArray(new String[0]);
        File out = new File(ObjectEreaseUtils.getSavedPath(), "again.jpg");
        PhotoClearJNI jni = new PhotoClearJNI();
        // Two full rounds on the same object: initialize, detect, render and finish. The output is
        // deleted first each time, so its existence shows that this run rendered.
        for (int run = 0; run < 2; run++) {
            out.delete();
            initialized(jni);
            jni.detect(frames, BASE);
            jni.render(null, out.getPath(), null, 0, 0);
            jni.finish();
            assertTrue("run " + run, out.exists());
        }
    }
}
