/*
 * Tests the cinemagraph flow: painting a mask on DrawActivity, CanvasMask alone, and
 * GIFPreviewActivity's save and share buttons. setUp writes four JPEG frames to a temporary
 * folder, each grey with two identical squares coloured per frame, and makes AsyncTasks run inline
 * on the calling thread. paintLeftBlockAndPreview strokes over the left square only and returns
 * the intent Preview starts, which names the GIF. removeSaved empties the volume's
 * MorphoCinemagraph folder both before and after each test, so saved-file counts start from zero.
 * The save and share tests run under Host.MountedApp.
 */
package zte.com.cn.camera.cinemagraph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import zte.com.cn.camera.Host;
import zte.com.cn.camera.MediaProvider;
import zte.com.cn.camera.R;

@RunWith(RobolectricTestRunner.class)
public class CinemagraphTest {
    private static final int W = 240;
    private static final int H = 160;
    /**
     * Background colour, also frame 0's square colour, so frame 0 shows no square at all.
     */
    private static final int GREY = 0x666666;
    // Both blocks take these colours in frames 0..3; only the left one is painted.
    private static final int[] COLOURS = {GREY, 0xff0000, 0x00ff00, 0x0000ff};

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * The folder GIFPreviewActivity's save and share copy into, checked by file count and content.
     */
    private final File mSaveDir = new File("target/volume/DCIM/Camera/MorphoCinemagraph").getAbsoluteFile();
    private String mDir;
    private ActivityController<DrawActivity> mDrawController;
    private DrawActivity mDraw;

    @Before
    public void setUp() throws IOException {
        MediaProvider.install();
        // Each AsyncTask runs on the thread that starts it, so a click that starts one has
        // finished it when performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears copies an earlier run left behind before this test counts files.
        removeSaved();
        mDir = mFolder.getRoot().getPath() + "/";
        Paint paint = new Paint();
        for (int f = 0; f < COLOURS.length; f++) {
            Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xff000000 | GREY);
            paint.setColor(0xff000000 | COLOURS[f]);
            // Left square spans x 20 to 100, right x 140 to 220, both y 40 to 120; the checks
            // probe (60,80) in the left and (180,80) in the right.
            new Canvas(frame).drawRect(20, 40, 100, 120, paint);
            new Canvas(frame).drawRect(140, 40, 220, 120, paint);
            // %03d names the frames image_input000.jpg to image_input003.jpg, the range frameNum
            // {0, 4} covers.
            FileOutputStream out = new FileOutputStream(String.format("%simage_input%03d.jpg", mDir, f));
            // Quality 100 keeps JPEG loss small on these flat colours.
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        }
    }

    /** Leaves the volume's DCIM/Camera as the camera's own tests expect it. */
    @After
    public void removeSaved() {
        File[] saved = mSaveDir.listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
        mSaveDir.delete();
    }

    /** Paints the left block on the draw screen, presses Preview, returns the intent it starts. */
    private Intent paintLeftBlockAndPreview() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class)
                .putExtra("frameNum", new int[] {0, COLOURS.length}).putExtra("width", W)
                .putExtra("height", H).putExtra("duration", 200).putExtra("inputdir", mDir);
        mDrawController = Robolectric.buildActivity(DrawActivity.class, intent).setup();
        mDraw = mDrawController.get();
        View surface = mDraw.findViewById(R.id.id_transparent_view);
        // Frame-to-view scale: touches are given in frame pixels and scaled, so they land on the
        // same frame spot whatever size the view was laid out at.
        float sx = (float) surface.getWidth() / W;
        float sy = (float) surface.getHeight() / H;
        int action = MotionEvent.ACTION_DOWN;
        // Zigzags between x 24 and 96 every 8 rows from y 44 to 116, all inside the left square;
        // the first event is DOWN and the rest are MOVE.
        for (int y = 44; y <= 116; y += 8) {
            for (int x : new int[] {24, 96}) {
                surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * sx, y * sy, 0));
                action = MotionEvent.ACTION_MOVE;
            }
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 96 * sx, 116 * sy, 0));
        mDraw.findViewById(R.id.id_preview_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Preview is started for a result, so its intent comes from the for-result queue.
        return shadowOf(mDraw).getNextStartedActivityForResult().intent;
    }

    @Test
    public void previewMakesGifMovingOnlyWherePainted() throws IOException {
        String gif = paintLeftBlockAndPreview().getStringExtra("filePath");
        assertEquals(mDir + "gif_output.gif", gif);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(gif)));
        assertEquals(COLOURS.length, reader.getNumImages(true));
        for (int f = 0; f < COLOURS.length; f++) {
            BufferedImage image = reader.read(f);
            assertEquals(W, image.getWidth());
            assertEquals(H, image.getHeight());
            // Inside the painted square the colour follows the frame; the unpainted square and the
            // background stay grey in all four frames.
            assertEquals(COLOURS[f], image.getRGB(60, 80) & 0xffffff);
            assertEquals(GREY, image.getRGB(180, 80) & 0xffffff);
            assertEquals(GREY, image.getRGB(120, 10) & 0xffffff);
        }
    }

    /** Home pressed while the GIF is made: the engine is kept until the GIF is done. */
    @Test
    public void leavingDuringGenerationStillMakesGif() {
        // Pauses the draw screen just before the GIF task runs, as pressing Home mid-generation
        // would.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            mDrawController.pause();
            task.run();
        });
        String gif = paintLeftBlockAndPreview().getStringExtra("filePath");
        assertTrue(new File(gif).length() > 0);
    }

    /** A mask view made in code paints and saves its strokes like the one from the layout. */
    @Test
    public void canvasMadeInCodeSavesPaintedMask() {
        // Built from a context alone, as code would build it, so the base folder, sizes and layout
        // are all set by hand.
        CanvasMask canvas = new CanvasMask(RuntimeEnvironment.getApplication());
        canvas.setBaseDir(mDir);
        canvas.setBase(0);
        canvas.setBmpSize(W, H, new int[] {0, 0});
        canvas.layout(0, 0, W, H);
        // A vertical stroke down x 60 from y 50 to 110, passing through (60,80) and well away from
        // (180,80).
        canvas.touchDown(60, 50);
        canvas.touchMove(60, 80);
        canvas.touchUp(60, 110);
        assertTrue(canvas.saveToFile());
        Bitmap mask = BitmapFactory.decodeFile(mDir + "image_mask.jpg");
        // The low byte is blue: painted mask pixels must be bright and unpainted ones dark.
        assertTrue((mask.getPixel(60, 80) & 0xff) > 200);
        assertTrue((mask.getPixel(180, 80) & 0xff) < 50);
    }

    @Test
    @Config(application = Host.MountedApp.class)
    public void saveCopiesGifWithMediaRowAndEndsBothScreens() throws IOException {
        Intent preview = paintLeftBlockAndPreview();
        GIFPreviewActivity screen = Robolectric.buildActivity(GIFPreviewActivity.class, preview).setup().get();
        WebView view = (WebView) screen.findViewById(R.id.preview_webview);
        // The preview page must load the GIF through a file URL to its path.
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("file://" + mDir + "gif_output.gif"));
        screen.findViewById(R.id.save_button).performClick();

        File[] saved = mSaveDir.listFiles();
        assertEquals(1, saved.length);
        // mor_ followed by a four-digit year and five two-digit fields, then .gif.
        assertTrue(saved[0].getName().matches("mor_\\d{4}(-\\d\\d){5}\\.gif"));
        assertArrayEquals(Files.readAllBytes(new File(mDir + "gif_output.gif").toPath()),
                Files.readAllBytes(saved[0].toPath()));
        Cursor cursor = screen.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {Images.ImageColumns.MIME_TYPE}, Images.ImageColumns.DATA + "=?",
                new String[] {saved[0].getPath()}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("image/gif", cursor.getString(0));
        cursor.close();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands the preview's result back to the draw screen, which must then finish as well.
        shadowOf(mDraw).receiveResult(preview, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(mDraw.isFinishing());
    }

    /** The preview screen over a file that stands for the GIF. */
    private GIFPreviewActivity startPreview() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GIFPreviewActivity.class)
                .putExtra("filePath", mDir + "image_input001.jpg");
        return Robolectric.buildActivity(GIFPreviewActivity.class, intent).setup().get();
    }

    @Test
    @Config(application = Host.MountedApp.class)
    public void shareSendsContentUriOfSavedCopy() {
        GIFPreviewActivity screen = startPreview();
        screen.findViewById(R.id.id_share_button).performClick();

        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Cursor cursor = screen.getContentResolver().query((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM),
                new String[] {Images.ImageColumns.DATA}, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The shared URI must name the copy in the save folder, so sharing has to save the file
        // first.
        assertEquals(mSaveDir.listFiles()[0].getPath(), cursor.getString(0));
        cursor.close();
    }

    /**
     * Runs under the default application, unlike the save test: the help text shows, the screen
     * stays open and nothing is copied.
     */
    @Test
    public void saveWithoutSdCardCopiesNothingAndSaysSo() {
        GIFPreviewActivity screen = startPreview();
        screen.findViewById(R.id.save_button).performClick();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_help_text).getVisibility());
        assertFalse(screen.isFinishing());
        // Passes whether the folder is absent or present but empty.
        assertFalse(mSaveDir.exists() && mSaveDir.list().length > 0);
    }
}
