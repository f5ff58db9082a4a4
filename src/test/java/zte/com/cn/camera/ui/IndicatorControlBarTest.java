/*
 * Exercises the camera screen's indicator bar end to end: its setting lists, the third-level
 * choice popups, the exposure slider, the snap-mode list, the colour-filter strip and the camera
 * picker. Each test calls startCamera itself, so a test can first register cameras with
 * Host.addCamera. closeCamera then ends the lifecycle and clears those cameras. The results are
 * read from three places: ComboPreferences for what was stored, CameraHolder's parameters for what
 * was set on the camera, and the views' visibility for which popups are open. SettingsCamera
 * supplies the white balances, effects, exposure range and flash modes the lists are built from.
 */
package zte.com.cn.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.camera.Camera;
import zte.com.cn.camera.CameraHolder;
import zte.com.cn.camera.Host;
import zte.com.cn.camera.Pictures;
import zte.com.cn.camera.R;
import zte.com.cn.camera.preference.ComboPreferences;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.ui.ext.HorizontalListView;
import zte.com.cn.camera.ui.ext.SecondLevelSettingButton;
import zte.com.cn.camera.ui.ext.ThirdLevelSettingPopup;
import zte.com.cn.camera.util.CameraParameterKeyConstant;

/**
 * The camera screen's indicator bar: its popups store the chosen values and the screen sets them
 * on the open camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IndicatorControlBarTest.SettingsCamera.class)
public class IndicatorControlBarTest {
    /** A camera with white balances, colour effects and exposure steps to choose from. */
    @Implements(android.hardware.Camera.class)
    public static class SettingsCamera extends Pictures.JpegCamera {
        /**
         * Adds white balance, effect, exposure and flash values to the JPEG camera's parameters.
         * They are filled in only while effect-values is missing, so values already present are
         * left as they are.
         */
        @Override
        @Implementation
        protected Parameters getParameters() {
            Parameters parameters = super.getParameters();
            if (parameters.get("effect-values") == null) {
                parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight");
                parameters.set("effect-values", "none,mono,negative");
                parameters.set("max-exposure-compensation", 6);
                parameters.set("min-exposure-compensation", -6);
                // With a step of 1 and limits of -6 and 6, the slider has 13 positions.
                parameters.set("exposure-compensation-step", "1");
                // "auto" is not among these modes, which the restore test relies on.
                parameters.set("flash-mode-values", "on,off,torch");
            }
            return parameters;
        }
    }

    private ActivityController<Camera> mController;
    private Camera mCamera;
    private IndicatorControlBar mBar;

    @After
    public void closeCamera() {
        mController.pause().stop().destroy();
        // Removes the cameras registered by Host.addCamera, so the next test starts without them.
        ShadowCamera.clearCameraInfo();
    }

    private void startCamera() {
        mController = Host.startCamera();
        mCamera = mController.get();
        mBar = (IndicatorControlBar) mCamera.findViewById(R.id.indicator_bar);
    }

    // A tap on the bar where the icon sits; the bar hands it to the icon.
    private void tap(View icon) {
        Host.tap(mBar, icon);
    }

    /**
     * Taps the icon and fails at once unless its popup became visible.
     */
    private ListView openList(int iconId) {
        SecondLevelSettingButton icon = (SecondLevelSettingButton) mCamera.findViewById(iconId);
        tap(icon);
        assertEquals(View.VISIBLE, icon.getPopupWindow().getVisibility());
        return (ListView) icon.getPopupWindow().findViewById(R.id.settingList);
    }

    /**
     * One entry per adapter row, null where the row has no ListPreference, such as the restore
     * row.
     */
    private static List<String> keys(ListView list) {
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListPreference pref = (ListPreference) list.getAdapter().getItem(i);
            keys.add(pref == null ? null : pref.getKey());
        }
        return keys;
    }

    private static void click(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        Host.idle();
    }

    // The popup the settings list opened last, on top of the screen's frame.
    private ThirdLevelSettingPopup thirdLevelPopup() {
        ViewGroup frame = (ViewGroup) mCamera.findViewById(R.id.frame_layout);
        // Walks back from the last child, so the topmost popup wins when several are present.
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (frame.getChildAt(i) instanceof ThirdLevelSettingPopup) {
                return (ThirdLevelSettingPopup) frame.getChildAt(i);
            }
        }
        return null;
    }

    // Opens the settings list and taps its Image row; returns the sliders' popup.
    private ThirdLevelSettingPopup openImageSliders() {
        ListView settings = openList(R.id.second_level_indicator_bar_icon);
        // indexOf gives -1 if the Image row is absent, and the click would then fail.
        click(settings, keys(settings).indexOf("pref_camera_image_key"));
        return thirdLevelPopup();
    }

    // Whether the item is drawn framed: the left edge of its icon in the frame's colour.
    private static boolean framed(View item) {
        View image = item.findViewById(R.id.image);
        // Renders the icon view into a bitmap of its own size, then samples the pixel at x 0,
        // halfway down.
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, image.getHeight() / 2) == Color.rgb(51, 181, 229);
    }

    private String stored(String key) {
        return new ComboPreferences(mCamera).getString(key, null);
    }

    @Test
    public void settingsListsWhatTheCameraSupports() {
        startCamera();
        List<String> keys = keys(openList(R.id.second_level_indicator_bar_icon));
        assertTrue(keys.contains(CameraParameterKeyConstant.KEY_WHITE_BALANCE));
        assertTrue(keys.contains("pref_camera_image_key"));
        // This camera reports no scene modes and no ISO values.
        assertFalse(keys.contains(CameraParameterKeyConstant.KEY_SCENE_MODE));
        assertFalse(keys.contains(CameraParameterKeyConstant.KEY_ISO));
        // The last row restores the defaults.
        assertNull(keys.get(keys.size() - 1));
    }

    @Test
    public void choosingAValueStoresItAndSetsItOnTheCamera() {
        startCamera();
        ListView settings = openList(R.id.second_level_indicator_bar_icon);
        // The white-balance row opens a third-level popup with one choice per value in
        // "auto,daylight,cloudy-daylight".
        click(settings, keys(settings).indexOf(CameraParameterKeyConstant.KEY_WHITE_BALANCE));
        ThirdLevelSettingPopup popup = thirdLevelPopup();
        ListView choices = (ListView) popup.findViewById(R.id.settingList);
        assertEquals(3, choices.getAdapter().getCount());
        click(choices, 1);

        assertEquals("daylight", stored(CameraParameterKeyConstant.KEY_WHITE_BALANCE));
        assertEquals("daylight", CameraHolder.getCameraParameters().getWhiteBalance());
        // Choosing a value closes the choices popup.
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void chosenValueShowsInItsRow() {
        startCamera();
        ListView settings = openList(R.id.second_level_indicator_bar_icon);
        int row = keys(settings).indexOf(CameraParameterKeyConstant.KEY_WHITE_BALANCE);
        click(settings, row);
        click((ListView) thirdLevelPopup().findViewById(R.id.settingList), 1);

        // Uses the adapter row index as a child index, which holds only while the list shows its
        // first row at the top.
        TextView value = (TextView) settings.getChildAt(row).findViewById(R.id.content);
        assertEquals(mCamera.getString(R.string.pref_camera_whitebalance_entry_daylight),
                value.getText().toString());
    }

    @Test
    public void sliderMovesTheExposureWithinTheCamerasRange() {
        startCamera();
        ListView rows = (ListView) openImageSliders().findViewById(R.id.settingList);
        SeekBar exposure = (SeekBar) rows.getChildAt(0).findViewById(R.id.progress);
        // Twenty presses are more than the 12 steps, so the slider ends pinned at its maximum.
        for (int i = 0; i < 20; i++) {
            exposure.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }

        // The camera reports -6..6: 13 steps, the last one 6.
        assertEquals(12, exposure.getMax());
        // Slider position 12 is stored as exposure 6, the top of the camera's range.
        assertEquals("6", stored(CameraParameterKeyConstant.KEY_EXPOSURE));
        assertEquals(6, CameraHolder.getCameraParameters().getExposureCompensation());
    }

    @Test
    public void imageSlidersHideTheSettingsListAfterTheFilterStrip() {
        startCamera();
        SecondLevelSettingButton settings = (SecondLevelSettingButton) mCamera
                .findViewById(R.id.second_level_indicator_bar_icon);
        View filters = mCamera.findViewById(R.id.filters_indicator_bar_icon);
        // Each icon is tapped twice, opening and then closing its popup, before the sliders are
        // opened through the settings list.
        tap(settings);
        tap(settings);
        tap(filters);
        tap(filters);
        openImageSliders();

        assertEquals(View.GONE, settings.getPopupWindow().getVisibility());
    }

    @Test
    public void restoreBringsTheDefaultsBack() {
        startCamera();
        // Stored before the pause and resume, so the reopened camera is given "daylight".
        new ComboPreferences(mCamera).edit()
                .putString(CameraParameterKeyConstant.KEY_WHITE_BALANCE, "daylight").apply();
        mController.pause().resume();
        Host.idle();
        assertEquals("daylight", CameraHolder.getCameraParameters().getWhiteBalance());

        ListView settings = openList(R.id.second_level_indicator_bar_icon);
        // The last row restores the defaults and removes the stored white balance.
        click(settings, settings.getAdapter().getCount() - 1);

        assertNull(stored(CameraParameterKeyConstant.KEY_WHITE_BALANCE));
        assertEquals("auto", CameraHolder.getCameraParameters().getWhiteBalance());
        // The default flash, auto, is not offered: the first offered mode stands in for it.
        assertEquals("on", CameraHolder.getCameraParameters().getFlashMode());
    }

    @Test
    public void snapPopupListsSupportedModesAndStoresTheChoice() {
        startCamera();
        // The snap-mode list holds display names, compared below against the entry strings.
        ListView modes = openList(R.id.snap_modes_indicator_bar_icon);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            names.add(modes.getAdapter().getItem(i).toString());
        }
        // This camera has no smile detection and no burst shots.
        assertFalse(names.contains(mCamera.getString(R.string.pref_camera_snapmode_entry_smile)));
        assertFalse(names.contains(mCamera.getString(R.string.pref_camera_snapmode_entry_burst)));
        click(modes, names.indexOf(mCamera.getString(R.string.pref_camera_snapmode_entry_nsl)));

        assertEquals("nsl", stored(CameraParameterKeyConstant.KEY_SNAPMODE));
        // Choosing a snap mode closes its popup.
        assertEquals(View.GONE, ((View) modes.getParent()).getVisibility());
    }

    @Test
    public void filterStripSetsTheColourEffectAndFramesIt() {
        startCamera();
        SecondLevelSettingButton icon = (SecondLevelSettingButton) mCamera
                .findViewById(R.id.filters_indicator_bar_icon);
        tap(icon);
        HorizontalListView strip = (HorizontalListView) icon.getPopupWindow()
                .findViewById(R.id.filterList);
        // Child 1 is "mono" in "none,mono,negative". The touch goes down and up at its centre, 10
        // px from the strip's top.
        View mono = strip.getChildAt(1);
        float x = mono.getLeft() + mono.getWidth() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        Host.idle();

        assertEquals("mono", stored(CameraParameterKeyConstant.KEY_COLOR_EFFECT));
        assertEquals("mono", CameraHolder.getCameraParameters().getColorEffect());
        // Only the chosen filter is framed.
        assertTrue(framed(strip.getChildAt(1)));
        assertFalse(framed(strip.getChildAt(0)));
    }

    @Test
    public void pickerSwitchesCameras() {
        // Registered before startCamera so the bar has two cameras to switch between.
        Host.addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        Host.addCamera(1, CameraInfo.CAMERA_FACING_FRONT, 270);
        startCamera();
        View snapModes = mCamera.findViewById(R.id.snap_modes_indicator_bar_icon);
        assertTrue(keys(openList(R.id.second_level_indicator_bar_icon)).contains("pref_camera_image_key"));
        // A second tap on the icon closes the settings list before the picker is used.
        tap(mCamera.findViewById(R.id.second_level_indicator_bar_icon));

        tap(picker());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("1", stored(CameraParameterKeyConstant.KEY_CAMERA_ID));
        // The front camera's preview is mirrored: it turns back by its mounting.
        assertEquals(270, CameraHolder.getCameraParameters().getInt("rotation"));
        // For a display rotation of 0, the front camera's orientation of 270 gives (360 - 270) %
        // 360 = 90.
        assertEquals(90, Pictures.JpegCamera.sLast.getDisplayOrientation());
        // The front camera has no snap modes, and fewer settings.
        assertEquals(View.GONE, snapModes.getVisibility());
        assertFalse(keys(openList(R.id.second_level_indicator_bar_icon)).contains("pref_camera_image_key"));

        // Tapping again returns to camera 0, and the snap-mode icon shows again.
        tap(picker());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, snapModes.getVisibility());
    }

    @Test
    public void tappingTheIconAgainClosesTheTopPopupFirst() {
        startCamera();
        ListView settings = openList(R.id.second_level_indicator_bar_icon);
        click(settings, keys(settings).indexOf(CameraParameterKeyConstant.KEY_WHITE_BALANCE));
        View settingsIcon = mCamera.findViewById(R.id.second_level_indicator_bar_icon);

        // The first tap removes the third-level popup from the frame and leaves the settings list
        // open. The second tap closes the list.
        tap(settingsIcon);
        assertNull(thirdLevelPopup());
        assertEquals(View.VISIBLE, ((View) settings.getParent()).getVisibility());
        tap(settingsIcon);
        assertEquals(View.GONE, ((View) settings.getParent()).getVisibility());
    }

    private CameraPicker picker() {
        // Returns the bar's first CameraPicker child, or null if there is none.
        for (int i = 0; i < mBar.getChildCount(); i++) {
            if (mBar.getChildAt(i) instanceof CameraPicker) {
                return (CameraPicker) mBar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void barClosesNoPopupAfterThePickerLeavesFewerIcons() {
        Host.addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        Host.addCamera(1, CameraInfo.CAMERA_FACING_FRONT, 270);
        startCamera();
        // Switches to camera 1, which rebuilds the bar with fewer icons. The call below should
        // report that no popup was closed.
        tap(picker());
        // As when the flash strip or the scene row is tapped next.
        assertFalse(mBar.dismissSettingPopup());
    }

    @Test
    public void shutterToneThatFailsToLoadIsNotStarted() {
        // As on a device, a player that was never prepared refuses to seek or start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
                ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        startCamera();
        ListView settings = openList(R.id.second_level_indicator_bar_icon);
        click(settings, keys(settings).indexOf(CameraParameterKeyConstant.KEY_SHUTTER_TONES));
        // Choice 1 is stored as "tone2". The test fails if the screen seeks or starts the player
        // that failed to load, because of the ASSERT behaviour set above.
        click((ListView) thirdLevelPopup().findViewById(R.id.settingList), 1);

        assertEquals("tone2", stored(CameraParameterKeyConstant.KEY_SHUTTER_TONES));
    }
}
