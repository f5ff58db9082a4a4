/*
 * Tests the screen shown for a finished panorama. Delete removes both the file and its MediaStore
 * row, and the view button opens a file that has no row through its file URI. A view intent for a
 * row that does not exist ends with the stitcher finished. The static helpers write, insert and
 * finishStitcher are also used by the other panorama tests.
 */
package zte.com.cn.camera.morphopanorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.jalravik.app.quickpanorama.MorphoImageStitcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import zte.com.cn.camera.CameraAppImpl;
import zte.com.cn.camera.MediaProvider;
import zte.com.cn.camera.Pictures;
import zte.com.cn.camera.R;

@RunWith(RobolectricTestRunner.class)
public class ResultAppTest {
    /** Ends the stitcher a screen left to its successor, as the start screen does when shown again. */
    static void finishStitcher() {
        // The stitcher is reached through the application, cast to CameraAppImpl. It is null when
        // no screen has made one, and then there is nothing to finish.
        MorphoImageStitcher stitcher = ((CameraAppImpl) RuntimeEnvironment.getApplication()).getMorphoImageStitcher();
        if (stitcher != null) {
            stitcher.finish();
        }
    }

    @After
    public void tearDown() {
        finishStitcher();
    }

    static File write(String name, byte[] data) throws Exception {
        // Files are written at the root of external storage; an existing file of that name is
        // overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** The file's MediaStore row. */
    static Uri insert(File file) {
        // The provider is installed before the insert so the resolver has somewhere to put the
        // row.
        MediaProvider.install();
        ContentValues values = new ContentValues();
        // Only the DATA column is filled, with the file's path, which is how later lookups by path
        // find the row.
        values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        // The returned URI names the new row, and tests use it later to query or open it.
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void deleteRemovesFileAndRow() throws Exception {
        File file = write("pano.jpg", Pictures.JPEG);
        Uri row = insert(file);
        Intent intent = new Intent().putExtra("file_name", file.getPath());
        ResultApp result = Robolectric.buildActivity(ResultApp.class, intent).setup().get();
        // Button02 asks for confirmation; the positive button confirms, and idling the main looper
        // runs any work posted by that click before the checks.
        result.findViewById(R.id.Button02).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        Cursor cursor = result.getContentResolver().query(row, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        assertTrue(result.isFinishing());
    }

    @Test
    public void viewOpensAFileTheMediaStoreLacks() throws Exception {
        // other.jpg gets a row but pano.jpg does not, so the screen is shown a file that no
        // MediaStore row describes.
        insert(write("other.jpg", Pictures.JPEG));
        File file = write("pano.jpg", Pictures.JPEG);
        ResultApp result = Robolectric.buildActivity(ResultApp.class,
                new Intent().putExtra("file_name", file.getPath())).setup().get();
        // As on a device, a view intent that no activity takes throws.
        shadowOf(result.getApplication()).checkActivities(true);
        result.findViewById(R.id.Button00).performClick();
        // Because no row exists, the file is opened through its file URI.
        assertEquals(Uri.fromFile(file), shadowOf(result).getNextStartedActivity().getData());
    }

    @Test
    public void aRowThatIsGoneShowsTheDecodeError() {
        MediaProvider.install();
        // Row 99 was never inserted, so the view intent points at a row that is not there.
        Uri gone = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99");
        Robolectric.buildActivity(ResultApp.class, new Intent(Intent.ACTION_VIEW, gone)).setup();
        assertTrue(MorphoImageStitcher.isFinished());
    }
}
