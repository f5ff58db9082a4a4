/*
 * Loads camera preferences from a Robolectric camera whose parameters list supported flash,
 * white-balance and picture-size values, and checks what the controller keeps, how chosen values
 * are stored per camera, the preferred-camera round trip, restoring defaults and removing
 * preferences that an intent fixes. Before each test camera 0 is opened and its value lists are
 * set. After each test the camera is released and the current camera id is set back to 0, because
 * one test switches to camera 1.
 */
package zte.com.cn.camera.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import zte.com.cn.camera.R;
import zte.com.cn.camera.entity.CameraEntity;
import zte.com.cn.camera.preference.ComboPreferences;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.util.CameraParameterKeyConstant;

@RunWith(RobolectricTestRunner.class)
public class ControllerCenterTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Taken from getInstance rather than built per test, so the tests use the same controller
     * object as the code under test.
     */
    private final ControllerCenter mController = ControllerCenter.getInstance();
    private Camera mCamera;
    private Camera.Parameters mParameters;

    @Before
    public void openCamera() {
        mCamera = Camera.open(0);
        // The tests hand this Parameters object straight to the controller, so the values set
        // below reach it without a setParameters call.
        mParameters = mCamera.getParameters();
        // Each list holds a value the expected results lack ("torch", "123x45"), so the asserts
        // show that unknown values are dropped. White balance is listed in the reverse of the
        // expected order, so the result order comes from the app and not the camera.
        mParameters.set("flash-mode-values", "on,off,torch");
        mParameters.set("whitebalance-values", "daylight,auto");
        mParameters.set("picture-size-values", "640x480,1280x960,123x45");
    }

    @After
    public void releaseCamera() {
        mCamera.release();
        // chosenValueIsKeptPerCamera switches to camera 1; without this reset, later tests would
        // read and write that camera's preferences.
        CameraEntity.setCameraId(0);
    }

    private PreferenceGroup load() {
        // Camera id 0 with an empty CameraInfo array, so nothing here comes from per-camera info.
        return mController.loadCameraPreferences(mContext, mParameters, 0, new Camera.CameraInfo[0]);
    }

    /**
     * Entry values are CharSequence; converting them lets assertArrayEquals compare them against
     * String arrays by content.
     */
    private static String[] values(ListPreference pref) {
        CharSequence[] values = pref.getEntryValues();
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = values[i].toString();
        }
        return strings;
    }

    @Test
    public void loadKeepsOnlySupportedValues() {
        PreferenceGroup group = load();
        IconListPreference flash = (IconListPreference) group.findPreference(CameraParameterKeyConstant.KEY_FLASH_MODE);
        assertArrayEquals(new String[] {"on", "off"}, values(flash));
        // The icon ids stay aligned with the filtered values: dropping "torch" also drops its
        // icon, which leaves two ids for two values.
        assertArrayEquals(new int[] {R.drawable.zte_top_flash_on, R.drawable.zte_top_flash_off}, flash.getIconIds());
        assertArrayEquals(new String[] {"auto", "daylight"},
                values(group.findPreference(CameraParameterKeyConstant.KEY_WHITE_BALANCE)));
        // Sizes come back largest first, so 1280x960 precedes 640x480 although the camera listed
        // it second.
        assertEquals(Arrays.asList("1280x960", "640x480"), Arrays.asList(
                values(group.findPreference(CameraParameterKeyConstant.KEY_PICTURE_SIZE))));
        // The device adapter allows the engines' modes; the camera reports no HDR or smile modes.
        assertEquals(Arrays.asList("normal", "timing", "nsl", "panorama", "photoclear", "cinemagraph", "morphopanorama"),
                Arrays.asList(values(group.findPreference(CameraParameterKeyConstant.KEY_SNAPMODE))));
        // A key the group does not hold gives null rather than throwing.
        assertNull(group.findPreference("pref_no_such_key"));
    }

    @Test
    public void chosenValueIsKeptPerCamera() {
        // The filtered list is auto, daylight, so index 1 selects "daylight", which a fresh
        // ComboPreferences then reads back for camera 0.
        load().findPreference(CameraParameterKeyConstant.KEY_WHITE_BALANCE).setValueIndex(1);
        assertEquals("daylight", new ComboPreferences(mContext).getString(CameraParameterKeyConstant.KEY_WHITE_BALANCE, null));
        // With id 1, a new ComboPreferences reads camera 1's store, where nothing was chosen, so
        // the value is null and a fresh load falls back to "auto".
        CameraEntity.setCameraId(1);
        assertNull(new ComboPreferences(mContext).getString(CameraParameterKeyConstant.KEY_WHITE_BALANCE, null));
        assertEquals("auto", load().findPreference(CameraParameterKeyConstant.KEY_WHITE_BALANCE).getValue());
    }

    @Test
    public void preferredCameraIdRoundTrips() {
        // The write and read use two separate ComboPreferences objects, so the id must be stored
        // in preferences and not held in the object.
        mController.writePreferredCameraId(new ComboPreferences(mContext), 1);
        assertEquals(1, mController.readPreferredCameraId(new ComboPreferences(mContext)));
    }

    @Test
    public void restoreBringsDefaultsBack() {
        ComboPreferences preferences = new ComboPreferences(mContext);
        ListPreference whiteBalance = load().findPreference(CameraParameterKeyConstant.KEY_WHITE_BALANCE);
        whiteBalance.setValueIndex(1);
        mController.writePreferredCameraId(preferences, 1);
        // Restore brings white balance back from "daylight" to "auto", but the preferred camera id
        // written just before survives it.
        mController.restorePreferences(mContext, preferences, mParameters);
        assertEquals("auto", whiteBalance.getValue());
        assertEquals(1, mController.readPreferredCameraId(preferences));
    }

    @Test
    public void intentExtrasRemoveWhatTheyFix() {
        // An intent with no extras keeps the video duration preference; a durationLimit extra of
        // 30 removes it, because the intent already fixes that value.
        PreferenceGroup video = mController.filterPreferenceScreenByIntent(new Intent(), mContext,
                mParameters, 0, new Camera.CameraInfo[0]);
        assertNotNull(video.findPreference(CameraParameterKeyConstant.KEY_VIDEO_DURATION));
        Intent intent = new Intent().putExtra("android.intent.extra.durationLimit", 30);
        video = mController.filterPreferenceScreenByIntent(intent, mContext, mParameters, 0,
                new Camera.CameraInfo[0]);
        assertNull(video.findPreference(CameraParameterKeyConstant.KEY_VIDEO_DURATION));
    }
}
