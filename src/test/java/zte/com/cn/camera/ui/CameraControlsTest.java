/*
 * Drives a started camera screen through its controls and checks the effect on the camera
 * parameters held by CameraHolder and on the values stored in ComboPreferences. Each test gets a
 * fresh screen from Host.startCamera in startCamera and tears it down in closeCamera.
 * ControlsCamera supplies the zoom, flash and scene values the controls are built from, and it
 * picks a shorter scene list when camera 1 was opened last. The thumbnail tests first take a
 * picture through the shutter and read its row back from the media provider. They also register
 * fake share targets with the package manager.
 */
package zte.com.cn.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;

import zte.com.cn.camera.Camera;
import zte.com.cn.camera.CameraHolder;
import zte.com.cn.camera.Host;
import zte.com.cn.camera.MediaProvider;
import zte.com.cn.camera.Pictures;
import zte.com.cn.camera.R;
import zte.com.cn.camera.morphopanorama.MainApp;
import zte.com.cn.camera.preference.ComboPreferences;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.ui.ext.SecondLevelSettingButton;
import zte.com.cn.camera.ui.ext.ThirdLevelSettingPopup;
import zte.com.cn.camera.util.CameraParameterKeyConstant;

/**
 * The camera screen's zoom bar, flash controls, composition lines, scene row and thumbnail menus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.MountedApp.class, shadows = CameraControlsTest.ControlsCamera.class)
public class CameraControlsTest {
    /** A camera with zoom, flash and scene modes, whose pictures are real JPEGs. */
    @Implements(android.hardware.Camera.class)
    public static class ControlsCamera extends Pictures.JpegCamera {
        /**
         * Adds the zoom, flash and scene values on top of the JPEG camera's parameters.
         */
        @Override
        @Implementation
        protected Parameters getParameters() {
            Parameters parameters = super.getParameters();
            // The values are filled in only when max-zoom is missing. If the same parameters come
            // back on a later call, values the screen has set since, such as the zoom, are not put
            // back to 0.
            if (parameters.get("max-zoom") == null) {
                parameters.set("zoom-supported", "true");
                // Zoom indices run 0 to 2 and map onto the three ratios: 0 is 100 (1.0X), 1 is 200
                // and 2 is 400 (4.0X).
                parameters.set("max-zoom", 2);
                parameters.set("zoom", 0);
                parameters.set("zoom-ratios", "100,200,400");
                parameters.set("flash-mode-values", "auto,on,off");
                // A second camera has fewer scene modes.
                parameters.set("scene-mode-values", ShadowCamera.getLastOpenedCameraId() == 1
                        ? "auto,night" : "auto,night,panorama");
            }
            return parameters;
        }
    }


    /**
     * Drives the screen's lifecycle. closeCamera uses it to pause, stop and destroy the screen in
     * that order after each test.
     */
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
        mController.pause().stop().destroy();
    }

    /**
     * Both event times are 0 and the meta state is 0; the event goes straight to the view's
     * dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Host.idle lets work posted by the click run before the caller asserts.
     */
    private static void click(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        Host.idle();
    }

    private static Parameters parameters() {
        // Reads what the screen last set on the camera, as held by CameraHolder.
        return CameraHolder.getCameraParameters();
    }

    private String stored(String key) {
        // Reads a fresh ComboPreferences for the screen; null when the key was never stored.
        return new ComboPreferences(mCamera).getString(key, null);
    }

    @Test
    public void dragOnTheZoomBarZoomsTheCamera() {
        ViewGroup zoom = (ViewGroup) mCamera.findViewById(R.id.vertical_zoom_control);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        float x = zoom.getWidth() / 2f;
        // Press on the bottom pixel row and drag to the top. A full-length drag should reach the
        // top index, max-zoom 2, which is ratio 400, shown as "4.0X".
        touch(zoom, MotionEvent.ACTION_DOWN, x, zoom.getHeight() - 1);
        touch(zoom, MotionEvent.ACTION_MOVE, x, 0);
        touch(zoom, MotionEvent.ACTION_UP, x, 0);

        assertEquals(2, parameters().getZoom());
        TextView ratio = null;
        // Keeps the last TextView child, which is taken to be the ratio label.
        for (int i = 0; i < zoom.getChildCount(); i++) {
            if (zoom.getChildAt(i) instanceof TextView) {
                ratio = (TextView) zoom.getChildAt(i);
            }
        }
        assertEquals("4.0X", ratio.getText().toString());
    }

    @Test
    public void flashButtonAndStripSetTheFlashMode() {
        // The screen sets its controls up again for each opening of the camera.
        mController.pause().resume();
        Host.idle();
        View bar = mCamera.findViewById(R.id.indicator_bar);
        // One tap on the circle gives "on", both on the camera and in preferences.
        Host.tap(bar, mCamera.findViewById(R.id.flash_control_circle));
        assertEquals("on", parameters().getFlashMode());
        assertEquals("on", stored(CameraParameterKeyConstant.KEY_FLASH_MODE));

        ViewGroup strip = (ViewGroup) mCamera.findViewById(R.id.second_level_flash_bar);
        // One child per offered flash mode in "auto,on,off", so child 2 is "off".
        assertEquals(3, strip.getChildCount());
        Host.tap(strip, strip.getChildAt(2));
        assertEquals("off", parameters().getFlashMode());
        assertEquals("off", stored(CameraParameterKeyConstant.KEY_FLASH_MODE));
    }

    @Test
    public void compositionLinesFollowTheirSetting() {
        View lines = mCamera.findViewById(R.id.compositionLine);
        assertEquals(View.GONE, lines.getVisibility());
        SecondLevelSettingButton icon = (SecondLevelSettingButton) mCamera
                .findViewById(R.id.second_level_indicator_bar_icon);
        Host.tap(mCamera.findViewById(R.id.indicator_bar), icon);
        ListView settings = (ListView) icon.getPopupWindow().findViewById(R.id.settingList);
        // Rows whose item is null hold no preference and are skipped. Only the composition-line
        // row is clicked, which opens its choices popup on the frame.
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            ListPreference pref = (ListPreference) settings.getAdapter().getItem(i);
            if (pref != null && CameraParameterKeyConstant.KEY_COMPOSITION_LINE.equals(pref.getKey())) {
                click(settings, i);
            }
        }
        ViewGroup frame = (ViewGroup) mCamera.findViewById(R.id.frame_layout);
        ListView choices = null;
        // The loop keeps the last ThirdLevelSettingPopup among the frame's children.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof ThirdLevelSettingPopup) {
                choices = (ListView) frame.getChildAt(i).findViewById(R.id.settingList);
            }
        }
        // Choice 1 shows the lines and choice 0 hides them again.
        click(choices, 1);
        assertEquals(View.VISIBLE, lines.getVisibility());

        click(choices, 0);
        assertEquals(View.GONE, lines.getVisibility());
    }

    @Test
    public void sceneRowSetsTheSceneModeAndOpensPanorama() {
        ViewGroup row = (ViewGroup) mCamera.findViewById(R.id.indicator_control);
        // One child per scene mode of "auto,night,panorama".
        assertEquals(3, row.getChildCount());
        Host.tap(row, row.getChildAt(1));
        assertEquals("night", parameters().getSceneMode());
        assertEquals("night", stored(CameraParameterKeyConstant.KEY_SCENE_MODE));

        // The panorama child starts the panorama activity instead of setting a scene mode, so the
        // mode stays "night".
        Host.tap(row, row.getChildAt(2));
        assertEquals(MainApp.class.getName(),
                shadowOf(mCamera).getNextStartedActivity().getComponent().getClassName());
        assertEquals("night", parameters().getSceneMode());
    }

    private Uri takePicture() {
        mCamera.findViewById(R.id.shutter_button).performClick();
        Host.idle();
        // Reads back all image ids. The last row is taken as the newest picture, which assumes the
        // provider returns rows in insertion order.
        Cursor cursor = mCamera.getContentResolver().query(
                Uri.parse("content://media/external/images/media"), new String[] {"_id"}, null,
                null, null);
        cursor.moveToLast();
        Uri uri = Uri.parse("content://media/external/images/media/" + cursor.getLong(0));
        cursor.close();
        return uri;
    }

    private ComponentName installSharer(String name) throws Exception {
        ComponentName component = new ComponentName("org.example." + name, "org.example." + name + ".Send");
        ShadowPackageManager pm = shadowOf(mCamera.getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void thumbnailSharesTheLastPictureWithTheChosenApp() throws Exception {
        Uri picture = takePicture();
        ComponentName mail = installSharer("mail");
        ComponentName chat = installSharer("chat");
        View thumbnail = mCamera.findViewById(R.id.thumbnail);
        thumbnail.performClick();
        ListView apps = (ListView) mCamera.findViewById(R.id.settingList);
        View popup = (View) apps.getParent();
        assertEquals(View.VISIBLE, popup.getVisibility());
        // One row per registered sharer, two here.
        assertEquals(2, apps.getAdapter().getCount());
        click(apps, 0);
        Intent sent = shadowOf(mCamera).getNextStartedActivity();
        assertEquals("image/jpeg", sent.getType());
        // The share intent carries the picture's content Uri as its stream extra.
        assertEquals(picture, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once that app is gone, the menu lists and starts the other one.
        thumbnail.performClick();
        // A click while the menu is open closes it.
        assertEquals(View.GONE, popup.getVisibility());
        shadowOf(mCamera.getPackageManager()).removeActivity(sent.getComponent());
        thumbnail.performClick();
        // After the started app is removed, the menu is rebuilt on the next open and lists only
        // the remaining app.
        assertEquals(1, apps.getAdapter().getCount());
        click(apps, 0);
        // Whichever sharer was not started first.
        assertEquals(sent.getComponent().equals(mail) ? chat : mail,
                shadowOf(mCamera).getNextStartedActivity().getComponent());
    }

    @Test
    public void deleteRemovesTheLastPictureAndItsThumbnail() {
        Uri picture = takePicture();
        View thumbnail = mCamera.findViewById(R.id.thumbnail);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        thumbnail.performLongClick();
        ListView menu = (ListView) mCamera.findViewById(R.id.settingList);
        // Row 0 of the long-press menu deletes the picture.
        click(menu, 0);

        Cursor cursor = mCamera.getContentResolver().query(picture, null, null, null, null);
        // A query on the deleted Uri returns no rows.
        assertEquals(0, cursor.getCount());
        cursor.close();
        assertEquals(View.GONE, ((View) menu.getParent()).getVisibility());
        // The thumbnail is hidden but keeps its space (INVISIBLE, not GONE), and its image is
        // cleared.
        assertEquals(View.INVISIBLE, thumbnail.getVisibility());
        assertNull(((android.widget.ImageView) thumbnail).getDrawable());
    }

    @Test
    public void sceneRowTakesATapAfterTheCameraChangesItsScenes() {
        ViewGroup row = (ViewGroup) mCamera.findViewById(R.id.indicator_control);
        // Tapping panorama first leaves the row in its post-panorama state before the camera
        // switch.
        Host.tap(row, row.getChildAt(2));
        // Registers a front camera with id 1, so the override above offers only "auto,night" once
        // camera 1 is opened.
        Host.addCamera(1, android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        mCamera.onCameraPickerClicked(1);
        // The row is rebuilt with two children, one per scene of the second camera.
        assertEquals(2, row.getChildCount());
        Host.tap(row, row.getChildAt(0));
        assertEquals("auto", parameters().getSceneMode());
    }
}
