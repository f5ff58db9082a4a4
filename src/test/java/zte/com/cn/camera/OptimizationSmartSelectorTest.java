/*
 * Tests the burst selection screen against real files and media rows. saveBurst writes six
 * solid-colour JPEGs through Storage.addImage before each test and records their paths in mPaths.
 * intent builds the launch intent from those paths, one zero orientation each and a best index.
 * start launches the screen and strip waits until the thumbnail grid holds one entry per path.
 * Tests then click views and use saved, which demands that file and row agree, to check what is
 * left on disk.
 */
package zte.com.cn.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterViewFlipper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.MountedApp.class)
public class OptimizationSmartSelectorTest {
    /**
     * Burst file paths in shot order: index i holds colors[i] and is position i in the thumbnail
     * grid.
     */
    private final ArrayList<String> mPaths = new ArrayList<String>();

    /** A burst as the camera saves it: real JPEG files with their media store rows. */
    @Before
    public void saveBurst() {
        // Installed before the burst is written, so the rows Storage.addImage inserts land in the
        // test provider.
        MediaProvider.install();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.GRAY};
        for (int i = 0; i < colors.length; i++) {
            Storage.addImage(RuntimeEnvironment.getApplication().getContentResolver(), "BURST_" + i, "jpeg",
                    i, null, 0, Pictures.jpeg(colors[i]), Pictures.WIDTH, Pictures.HEIGHT);
            // The path comes from the same title passed to addImage; saved() later looks up both
            // the file and the row by this path.
            mPaths.add(Storage.generateFilepath("BURST_" + i));
        }
    }

    /** The intent the camera starts the screen with. */
    private Intent intent(int best) {
        // One zero orientation per picture, so the orientation list is as long as the path list.
        ArrayList<Integer> orientations = new ArrayList<Integer>();
        for (int i = 0; i < mPaths.size(); i++) {
            orientations.add(0);
        }
        return new Intent(OptimizationSmartSelector.START_SMART_SELECTOR)
                .setClass(RuntimeEnvironment.getApplication(), OptimizationSmartSelector.class)
                .putStringArrayListExtra(OptimizationSmartSelector.KEY_IMAGE_FILE_PATHS, mPaths)
                .putIntegerArrayListExtra(OptimizationSmartSelector.KEY_IMAGE_ORIENTATIONS, orientations)
                .putExtra(OptimizationSmartSelector.KEY_BEST_IMAGE_INDEX, best);
    }

    /** Starts the screen as the camera does, and waits until every thumbnail is in the strip. */
    private OptimizationSmartSelector start(int best) throws InterruptedException {
        // setup runs create, start and resume, but the thumbnails arrive later, so strip waits for
        // them.
        return strip(Robolectric.buildActivity(OptimizationSmartSelector.class, intent(best)).setup().get());
    }

    private OptimizationSmartSelector strip(OptimizationSmartSelector screen) throws InterruptedException {
        GridView grid = (GridView) screen.findViewById(R.id.ss_grid_view);
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper
        // each round so posted adapter updates run. If the grid stays short it still returns, and
        // the caller's assertions report the failure.
        for (int i = 0; i < 500 && grid.getAdapter().getCount() < mPaths.size(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    private boolean saved(int i) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.DATA + "=?",
                new String[] {mPaths.get(i)}, null);
        // Exactly one row with this path counts as saved; zero or duplicate rows count as not
        // saved.
        boolean row = cursor.getCount() == 1;
        cursor.close();
        // File and row must agree: a deleted file with a row left over, or a row removed while the
        // file remains, fails here.
        assertEquals("file " + i, row, new File(mPaths.get(i)).exists());
        return row;
    }

    @Test
    public void saveMarkedDeletesTheUnmarked() throws Exception {
        // Best index 4: the expected result keeps 4 and 1, so the best picture counts as marked
        // from the start.
        OptimizationSmartSelector screen = start(4);
        // Show picture 1 from the strip and mark it too.
        GridView grid = (GridView) screen.findViewById(R.id.ss_grid_view);
        // Grid position 1 holds the green picture; clicking it should bring that picture into the
        // flipper.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AdapterViewFlipper flipper = (AdapterViewFlipper) screen.findViewById(R.id.ss_flipper);
        ImageView shown = (ImageView) flipper.getCurrentView().findViewById(R.id.ss_image);
        // A pixel inside the 256x192 picture shows which colour is displayed; the loose bounds
        // allow for JPEG loss.
        int pixel = ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5);
        assertTrue(Color.red(pixel) < 16 && Color.green(pixel) > 240 && Color.blue(pixel) < 16); // green
        flipper.getCurrentView().findViewById(R.id.ss_checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count 2 is the best picture plus picture 1.
        assertEquals(screen.getString(R.string.ss_button_save_Marked, "2"),
                ((Button) screen.findViewById(R.id.ss_save_marked)).getText().toString());

        // performClick returns true only when a click listener ran; afterwards every picture
        // except 1 and 4 must have lost both file and row.
        assertTrue(screen.findViewById(R.id.ss_save_marked).performClick());
        for (int i = 0; i < mPaths.size(); i++) {
            assertEquals("picture " + i, i == 1 || i == 4, saved(i));
        }
        assertTrue(screen.isFinishing());
    }

    /** The strip's thread waits on picture 1's orientation while the screen pauses, then goes on. */
    @Test
    public void stripFillsThroughAPause() throws Exception {
        // reached opens once the strip's thread asks for orientation 1, go lets that thread
        // continue, and next opens once it asks for orientation 2.
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch go = new CountDownLatch(1);
        final CountDownLatch next = new CountDownLatch(1);
        // The subclass hooks get, so reading orientation 1 blocks the reading thread until the
        // test has paused the screen, and reading orientation 2 signals that the thread went on.
        ArrayList<Integer> orientations = new ArrayList<Integer>(Collections.nCopies(mPaths.size(), 0)) {
            @Override
            public Integer get(int i) {
                if (i == 1) {
                    reached.countDown();
                    try {
                        // The wait is capped at five seconds, so a run that never releases go
                        // cannot hang the test.
                        go.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                } else if (i == 2) {
                    next.countDown();
                }
                return super.get(i);
            }
        };
        // intent(0) already carries plain orientations; putting this list under the same key
        // replaces them.
        ActivityController<OptimizationSmartSelector> controller = Robolectric.buildActivity(OptimizationSmartSelector.class,
                intent(0).putIntegerArrayListExtra(OptimizationSmartSelector.KEY_IMAGE_ORIENTATIONS, orientations)).setup();
        assertTrue(reached.await(5, TimeUnit.SECONDS));
        // The pause runs on the test thread while the strip's thread is held inside get(1).
        controller.pause();
        go.countDown();
        assertTrue(next.await(5, TimeUnit.SECONDS));
        // After resuming, the strip must still reach all six thumbnails.
        GridView grid = (GridView) strip(controller.resume().get()).findViewById(R.id.ss_grid_view);
        assertEquals(mPaths.size(), grid.getAdapter().getCount());
    }

    @Test
    public void retakeDeletesAll() throws Exception {
        // Retake must delete every picture, the best one at index 2 included.
        OptimizationSmartSelector screen = start(2);
        assertTrue(screen.findViewById(R.id.ss_retake).performClick());
        for (int i = 0; i < mPaths.size(); i++) {
            assertFalse("picture " + i, saved(i));
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stripScrollsToTheShownPicture() throws Exception {
        OptimizationSmartSelector screen = start(0);
        GridView grid = (GridView) screen.findViewById(R.id.ss_grid_view);
        HorizontalScrollView strip = (HorizontalScrollView) screen.findViewById(R.id.ss_scroll_view);
        // Six thumbnails must be wider than the scroll view, otherwise nothing can scroll and the
        // final check proves nothing.
        assertTrue(grid.getWidth() > strip.getWidth());
        // The last picture lies past the visible edge, so showing it should scroll the strip to
        // the right.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(strip.getScrollX() > 0);
    }
}
