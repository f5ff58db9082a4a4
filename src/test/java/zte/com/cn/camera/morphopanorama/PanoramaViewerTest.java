/*
 * Checks that PanoramaViewer forwards the view intent it gets to ResultApp and finishes once
 * stopped. It also checks that ResultApp then opens the image, for a MediaStore row and for a file
 * URI whose name holds a space. Success is read from MorphoImageStitcher.isFinished staying false.
 * The stitcher is finished after each test so a later test starts without one.
 */
package zte.com.cn.camera.morphopanorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jalravik.app.quickpanorama.MorphoImageStitcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import zte.com.cn.camera.Pictures;

@RunWith(RobolectricTestRunner.class)
public class PanoramaViewerTest {
    @After
    public void tearDown() {
        ResultAppTest.finishStitcher();
    }

    @Test
    public void forwardsItsIntentAndResultAppOpensTheRow() throws Exception {
        Uri row = ResultAppTest.insert(ResultAppTest.write("shared.jpg", Pictures.JPEG));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(row, "image/jpeg");
        // setup runs create, start and resume, and the forwarded intent is already recorded when
        // it returns.
        ActivityController<PanoramaViewer> viewer = Robolectric.buildActivity(PanoramaViewer.class, view).setup();

        Intent forwarded = shadowOf(viewer.get()).getNextStartedActivity();
        assertEquals(ResultApp.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, forwarded.getAction());
        // The row URI is passed on unchanged as the forwarded intent's data, with the action still
        // ACTION_VIEW.
        assertEquals(row, forwarded.getData());
        // The viewer is only finishing after it has been paused and stopped.
        viewer.pause().stop();
        assertTrue(viewer.get().isFinishing());

        // ResultApp finds the file through the row's _data; a failed decode would finish the stitcher.
        Robolectric.buildActivity(ResultApp.class, forwarded).setup();
        assertFalse(MorphoImageStitcher.isFinished());
    }

    @Test
    public void opensAFileWhoseNameHasASpace() throws Exception {
        File file = ResultAppTest.write("beach 2.jpg", Pictures.JPEG);
        // Uri.fromFile encodes the space, so ResultApp must turn the URI back into the right path
        // to decode the file.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/jpeg");
        ActivityController<PanoramaViewer> viewer = Robolectric.buildActivity(PanoramaViewer.class, view).setup();

        Robolectric.buildActivity(ResultApp.class, shadowOf(viewer.get()).getNextStartedActivity()).setup();
        assertFalse(MorphoImageStitcher.isFinished());
    }
}
