/*
 * Checks how the app answers a camera-button broadcast under Robolectric. With the normal camera
 * shadow, the camera screen is started. With BusyCamera, whose open call throws, no activity
 * starts and a toast shows the flash-conflict text.
 */
package zte.com.cn.camera.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.camera.R;

@RunWith(RobolectricTestRunner.class)
public class CameraButtonIntentReceiverTest {
    /**
     * The application both tests broadcast to and whose started activities they read.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** A camera that another program holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    private void pressCameraButton() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON));
        // sendBroadcast only queues delivery, so the main looper is idled to run the receiver
        // before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraButtonStartsCameraScreen() {
        pressCameraButton();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(zte.com.cn.camera.Camera.class.getName(), started.getComponent().getClassName());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraShowsToast() {
        pressCameraButton();
        // getNextStartedActivity gives null when nothing was started.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals(mApp.getString(R.string.flash_conflict_with_camera), ShadowToast.getTextOfLatestToast());
    }
}
