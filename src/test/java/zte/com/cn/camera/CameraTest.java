/*
 * Robolectric tests that start the real camera screen through Host, press its shutter and check
 * the result on disk, in the media store, on the shadowed camera, in toasts and in the views. Most
 * tests use Host.MountedApp, which mounts a roomy volume under target/ before the application
 * starts, and Pictures.JpegCamera, whose sLast is the camera the screen opened and whose sNext
 * takes JPEG data a test adds before shooting. Settings are written through ComboPreferences
 * before the screen starts. clean empties the picture folder and installs MediaProvider before
 * each test, and closeCamera takes the screen down afterwards.
 */
package zte.com.cn.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.cn.camera.adapter.AdapterFeatures;
import zte.com.cn.camera.controller.ControllerCenter;
import zte.com.cn.camera.preference.ComboPreferences;
import zte.com.cn.camera.util.CameraConstant;
import zte.com.cn.camera.util.CameraParameterKeyConstant;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * The DCIM/Camera folder on the volume that Host.mountVolume creates under target/volume; each
     * count of saved pictures reads this folder.
     */
    private final File mCameraDir = new File("target/volume/DCIM/Camera").getAbsoluteFile();

    @Before
    public void clean() {
        // Installed before each test, ahead of any screen that inserts into the media store.
        MediaProvider.install();
        File[] files = mCameraDir.listFiles();
        // listFiles gives null when the folder does not exist yet, so the loop then deletes
        // nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    private ActivityController<Camera> mController;

    @After
    public void closeCamera() {
        if (mController != null) {
            // JUnit makes a new instance for each test, so mController is null unless this test
            // started a screen; it is taken through pause, stop and destroy in lifecycle order.
            mController.pause().stop().destroy();
        }
    }

    private Camera startCamera() {
        // Kept so closeCamera can take this screen down after the test.
        mController = Host.startCamera();
        return mController.get();
    }

    @Test
    @Config(application = Host.MountedApp.class, shadows = Pictures.JpegCamera.class)
    public void shutterSavesPictureAndShowsThumbnail() {
        Camera camera = startCamera();
        // The preview must already run when startCamera returns, since Host creates the preview
        // surface and idles the main looper first.
        assertTrue(Pictures.JpegCamera.sLast.isPreviewing());
        camera.findViewById(R.id.shutter_button).performClick();

        File[] files = mCameraDir.listFiles();
        assertEquals(1, files.length);
        // The name must be IMG_, eight digits, an underscore, six digits and .jpg, and its length
        // must equal the JPEG the camera returned.
        assertTrue(files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(Pictures.JPEG.length, files[0].length());
        // Exactly one media store row may have the saved file's path as its DATA.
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
        // The thumbnail's bitmap must be half the picture's width.
        assertEquals(Pictures.WIDTH / 2, bitmap.getWidth());
    }

    @Test
    @Config(application = Host.MountedApp.class, shadows = Pictures.JpegCamera.class)
    public void twoShotsInOneSecondKeepTwoPictures() {
        Camera camera = startCamera();
        Pictures.JpegCamera.sNext.add(Pictures.jpeg(Color.YELLOW));
        Pictures.JpegCamera.sNext.add(Pictures.jpeg(Color.CYAN));
        camera.findViewById(R.id.shutter_button).performClick();
        // Both clicks fall within the same second; the test still requires two files and two
        // distinct DATA paths, so the second shot may not overwrite the first.
        camera.findViewById(R.id.shutter_button).performClick();

        File[] files = mCameraDir.listFiles();
        assertEquals(2, files.length);
        Cursor cursor = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"DISTINCT " + MediaStore.Images.ImageColumns.DATA}, null, null, null);
        assertEquals(2, cursor.getCount());
        cursor.close();
    }

    /**
     * Written before the screen starts, so the screen finds it stored when it opens.
     */
    private static void store(String key, String value) {
        new ComboPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).apply();
    }

    private int shotsSaved() {
        // Without the exists check, list() on a missing folder would give null; 0 is returned
        // instead.
        return mCameraDir.exists() ? mCameraDir.list().length : 0;
    }

    /** Records what the camera screen hands to the vendor setters, which the host's camera lacks. */
    @Implements(AdapterFeatures.class)
    public static class VendorSetters {
        /**
         * Static, so values stay between tests; a test clears it before starting the screen.
         */
        static final Map<String, Object> sValues = new HashMap<String, Object>();

        @Implementation
        protected static void setBrightness(Parameters params, int brightness) {
            sValues.put(CameraParameterKeyConstant.KEY_BRIGHTNESS, brightness);
        }

        @Implementation
        protected static void setStabilization(Parameters params, String value) {
            sValues.put(CameraParameterKeyConstant.KEY_STABILIZATION, value);
        }
    }

    /** A camera that offers anti-banding modes. */
    @Implements(android.hardware.Camera.class)
    public static class AntibandingCamera extends ShadowCamera {
        @Override
        @Implementation
        protected Parameters getParameters() {
            Parameters parameters = super.getParameters();
            // Adds supported anti-banding values to the parameters ShadowCamera returns, so 50hz
            // can be chosen.
            parameters.set("antibanding-values", "auto,50hz,60hz,off");
            return parameters;
        }
    }

    @Test
    @Config(shadows = {VendorSetters.class, AntibandingCamera.class}, instrumentedPackages = "zte.com.cn.camera.adapter")
    public void storedSettingsReachTheCameraWhenItOpens() {
        store(CameraParameterKeyConstant.KEY_BRIGHTNESS, "3");
        store(CameraParameterKeyConstant.KEY_STABILIZATION, "on");
        store(CameraParameterKeyConstant.KEY_ANTIBANDING, "50hz");
        VendorSetters.sValues.clear();
        startCamera();
        // Brightness is stored as the string "3" but must reach the setter as the int 3;
        // assertEquals compares objects with equals, so a string would fail.
        assertEquals(3, VendorSetters.sValues.get(CameraParameterKeyConstant.KEY_BRIGHTNESS));
        assertEquals("on", VendorSetters.sValues.get(CameraParameterKeyConstant.KEY_STABILIZATION));
        // Anti-banding is checked on the parameters CameraHolder keeps, not through a vendor
        // setter.
        assertEquals("50hz", CameraHolder.getCameraParameters().getAntibanding());
    }

    @Test
    @Config(application = Host.MountedApp.class, shadows = Pictures.JpegCamera.class)
    public void shotPlaysTheChosenToneInsteadOfTheCameraSound() throws IOException {
        store(CameraParameterKeyConstant.KEY_SHUTTER_TONES, "tone2");
        // Each source gets an empty MediaInfo, so preparing a player does not fail on an unknown
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Descriptors become data sources named by their offset, so the screen's and the test's
        // descriptors for the same asset compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Camera camera = startCamera();
        camera.findViewById(R.id.shutter_button).performClick();

        // The camera's own sound must be off; Host's cameras allow it through
        // canDisableShutterSound.
        assertFalse(Pictures.JpegCamera.sLast.isShutterSoundEnabled());
        AssetFileDescriptor tone = camera.getAssets().openFd("CameraShot02.ogg");
        assertEquals(DataSource.toDataSource(tone.getFileDescriptor(), tone.getStartOffset(), tone.getLength()),
                players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    // Takes a picture with this review time; returns the review's view.
    private View shootWithReview(String seconds) {
        store(CameraParameterKeyConstant.KEY_CAMERA_REVIEW_TIME, seconds);
        Camera camera = startCamera();
        camera.findViewById(R.id.shutter_button).performClick();
        return camera.findViewById(R.id.review_image);
    }

    @Test
    @Config(application = Host.MountedApp.class, shadows = Pictures.JpegCamera.class)
    public void reviewShowsThePictureForItsTime() {
        View review = shootWithReview("5");
        assertEquals(View.VISIBLE, review.getVisibility());
        // Exactly the stored 5 seconds after the shot, the review must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, review.getVisibility());
    }

    @Test
    @Config(application = Host.MountedApp.class, shadows = Pictures.JpegCamera.class)
    public void reviewUntilTappedEndsWithTheTap() {
        // With 9999 stored, the review must still show a minute later and end only with the tap.
        View review = shootWithReview("9999");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(View.VISIBLE, review.getVisibility());
        review.performClick();
        // Lets the work posted by the tap run before the check.
        Host.idle();
        assertEquals(View.GONE, review.getVisibility());
        mController.get().findViewById(R.id.shutter_button).performClick();
        // A second shot must be possible after the review ends, making 2 files.
        assertEquals(2, shotsSaved());
    }

    @Test
    @Config(application = Host.MountedApp.class, shadows = Pictures.JpegCamera.class)
    public void pictureRecordsTheLastKnownLocation() {
        store(CameraParameterKeyConstant.KEY_RECORD_LOCATION, "on");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.5);
        location.setLongitude(-73.25);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The last known GPS location is set before the screen starts, so it is available for the
        // shot.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Camera camera = startCamera();
        camera.findViewById(R.id.shutter_button).performClick();

        Cursor cursor = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE},
                null, null, null);
        cursor.moveToFirst();
        // A delta of 0 demands the exact coordinates.
        assertEquals(45.5, cursor.getDouble(0), 0);
        assertEquals(-73.25, cursor.getDouble(1), 0);
        cursor.close();
    }

    @Test
    @Config(application = Host.MountedApp.class, shadows = Pictures.JpegCamera.class)
    public void selfTimerTakesThePictureAfterItsDelay() {
        store(CameraParameterKeyConstant.KEY_SNAPMODE, CameraConstant.SNAP_MODE_TIMING);
        Camera camera = startCamera();
        camera.findViewById(R.id.shutter_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // 0 pictures after 4 s and 1 after 5 s place the timer's delay above 4 s and at most 5 s.
        assertEquals(0, shotsSaved());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shotsSaved());
    }

    @Test
    public void opensPreferredCameraInFrameOfPictureRatio() {
        Host.addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        Host.addCamera(1, CameraInfo.CAMERA_FACING_FRONT, 270);
        ControllerCenter.getInstance().writePreferredCameraId(
                new ComboPreferences(RuntimeEnvironment.getApplication()), 1);
        Camera camera = startCamera();
        // Camera 1 must be opened, as stored, rather than the first camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Size size = CameraHolder.getCameraParameters().getPictureSize();
        // Example: a 4:3 picture size needs a frame 4 high for 3 wide, within 0.02.
        View frame = camera.findViewById(R.id.frame);
        // The screen is upright, so the frame stands the picture on its side.
        assertEquals((double) size.width / size.height, (double) frame.getHeight() / frame.getWidth(), 0.02);
    }

    @Test
    public void shutterWithoutVolumeWritesNothing() {
        // The default application mounts no volume, so nothing may be written and the no_storage
        // toast must show.
        Camera camera = startCamera();
        camera.findViewById(R.id.shutter_button).performClick();
        assertFalse(mCameraDir.exists() && mCameraDir.list().length > 0);
        assertEquals(camera.getString(R.string.no_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(application = Host.FullApp.class)
    public void shutterWithLittleSpaceWritesNothing() {
        // FullApp leaves half of Storage.LOW_STORAGE_THRESHOLD free, so the shot must be refused
        // with the not_enough_space toast.
        Camera camera = startCamera();
        camera.findViewById(R.id.shutter_button).performClick();
        assertEquals(0, mCameraDir.list().length);
        assertEquals(camera.getString(R.string.not_enough_space), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemFeaturesReadPropertiesAndTheInternalVolumesSize() throws Exception {
        assertEquals("35", zte.com.cn.camera.features.SystemFeatures.getProp("ro.build.version.sdk"));
        File dir = new File("target").getAbsoluteFile();
        // Registers an internal volume rooted at the local target folder.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.storage.StorageManager.class))
                .addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("internal", dir, "internal",
                        android.os.UserHandle.getUserHandleForUid(0), android.os.Environment.MEDIA_MOUNTED).build());
        // The expected answer comes from the real disk's total space, so the test holds on any
        // machine.
        assertEquals(dir.getTotalSpace() > 8589934592L,
                zte.com.cn.camera.features.SystemFeatures.isSupport8G(RuntimeEnvironment.getApplication()));
    }
}
