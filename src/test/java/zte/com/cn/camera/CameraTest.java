package zte.com.cn.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import zte.com.cn.camera.controller.ControllerCenter;
import zte.com.cn.camera.preference.ComboPreferences;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private final File mCameraDir = new File("target/volume/DCIM/Camera").getAbsoluteFile();

    @Before
    public void clean() {
        MediaProvider.install();
        File[] files = mCameraDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    private ActivityController<Camera> mController;

    @After
    public void closeCamera() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    private Camera startCamera() {
        mController = Host.startCamera();
        return mController.get();
    }

    @Test
    @Config(application = Host.MountedApp.class, shadows = Pictures.JpegCamera.class)
    public void shutterSavesPictureAndShowsThumbnail() {
        Camera camera = startCamera();
        assertTrue(Pictures.JpegCamera.sLast.isPreviewing());
        camera.findViewById(R.id.shutter_button).performClick();

        File[] files = mCameraDir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(Pictures.JPEG.length, files[0].length());
        Cursor cursor = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.ImageColumns.DATA + "=?", new String[] {files[0].getPath()}, null);
        assertEquals(1, cursor.getCount());
        // The back camera is mounted at 90 degrees: the preview and the picture turn by as much.
        cursor.moveToFirst();
        assertEquals(90, cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)));
        cursor.close();
        assertEquals(90, Pictures.JpegCamera.sLast.getDisplayOrientation());
        assertEquals("90", CameraHolder.getCameraParameters().get("rotation"));
        ImageView thumbnail = (ImageView) camera.findViewById(R.id.thumbnail);
        Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        assertEquals(Pictures.WIDTH / 2, bitmap.getWidth());
    }

    @Test
    @Config(application = Host.MountedApp.class, shadows = Pictures.JpegCamera.class)
    public void twoShotsInOneSecondKeepTwoPictures() {
        Camera camera = startCamera();
        Pictures.JpegCamera.sNext.add(Pictures.jpeg(Color.YELLOW));
        Pictures.JpegCamera.sNext.add(Pictures.jpeg(Color.CYAN));
        camera.findViewById(R.id.shutter_button).performClick();
        camera.findViewById(R.id.shutter_button).performClick();

        File[] files = mCameraDir.listFiles();
        assertEquals(2, files.length);
        Cursor cursor = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"DISTINCT " + MediaStore.Images.ImageColumns.DATA}, null, null, null);
        assertEquals(2, cursor.getCount());
        cursor.close();
    }

    @Test
    public void opensPreferredCameraInFrameOfPictureRatio() {
        Host.addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        Host.addCamera(1, CameraInfo.CAMERA_FACING_FRONT, 270);
        ControllerCenter.getInstance().writePreferredCameraId(
                new ComboPreferences(RuntimeEnvironment.getApplication()), 1);
        Camera camera = startCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Size size = CameraHolder.getCameraParameters().getPictureSize();
        View frame = camera.findViewById(R.id.frame);
        // The screen is upright, so the frame stands the picture on its side.
        assertEquals((double) size.width / size.height, (double) frame.getHeight() / frame.getWidth(), 0.02);
    }

    @Test
    public void shutterWithoutVolumeWritesNothing() {
        Camera camera = startCamera();
        camera.findViewById(R.id.shutter_button).performClick();
        assertFalse(mCameraDir.exists() && mCameraDir.list().length > 0);
        assertEquals(camera.getString(R.string.no_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(application = Host.FullApp.class)
    public void shutterWithLittleSpaceWritesNothing() {
        Camera camera = startCamera();
        camera.findViewById(R.id.shutter_button).performClick();
        assertEquals(0, mCameraDir.list().length);
        assertEquals(camera.getString(R.string.not_enough_space), ShadowToast.getTextOfLatestToast());
    }
}
