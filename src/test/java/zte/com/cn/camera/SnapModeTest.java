package zte.com.cn.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zte.com.cn.camera.morphopanorama.MainApp;
import zte.com.cn.camera.ui.ext.SecondLevelSettingButton;

/** The snap mode chosen in the indicator bar decides what the camera screen does next. */
@RunWith(RobolectricTestRunner.class)
public class SnapModeTest {
    private ActivityController<Camera> mController;
    private Camera mCamera;

    @Before
    public void startCamera() {
        MediaProvider.install();
        mController = Robolectric.buildActivity(Camera.class).setup();
        mCamera = mController.get();
        SurfaceView preview = (SurfaceView) mCamera.findViewById(R.id.camera_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        idle();
    }

    @After
    public void closeCamera() {
        mController.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Opens the snap-mode popup from the bar and picks the entry with this name.
    private void chooseSnapMode(int entry) {
        View bar = mCamera.findViewById(R.id.indicator_bar);
        SecondLevelSettingButton icon = (SecondLevelSettingButton) mCamera.findViewById(R.id.snap_modes_indicator_bar_icon);
        float x = icon.getLeft() + icon.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
        ListView modes = (ListView) icon.getPopupWindow().findViewById(R.id.settingList);
        String name = mCamera.getString(entry);
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            if (name.equals(modes.getAdapter().getItem(i).toString())) {
                shadowOf(modes).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    @Test
    public void panoramaModeStartsThePanoramaModule() {
        chooseSnapMode(R.string.pref_camera_snapmode_entry_morphopanorama);
        Intent started = shadowOf(mCamera).getNextStartedActivity();
        assertEquals(MainApp.class.getName(), started.getComponent().getClassName());
    }
}
