package zte.com.cn.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera.CameraInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The host's part for tests and the start: a removable volume mounted in a folder under target/,
 * with the given free space, before the application starts; the camera screen's window; taps.
 */
public class Host {
    public static File mountVolume(Context context, long freeBytes) {
        File dir = new File("target/volume").getAbsoluteFile();
        dir.mkdirs();
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("sd", dir, "sd",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
        long blocks = freeBytes / 4096;
        ShadowStatFs.registerStats(dir, (int) blocks + 1, (int) blocks, (int) blocks);
        return dir;
    }

    /**
     * Starts the camera screen; the host's window creates the surface of its preview. A host
     * whose test names no camera has a back one, mounted at 90 degrees as on phones, whose
     * shutter sound can be turned off.
     */
    public static ActivityController<Camera> startCamera() {
        if (android.hardware.Camera.getNumberOfCameras() == 0) {
            addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        }
        ActivityController<Camera> controller = Robolectric.buildActivity(Camera.class).setup();
        createSurfaces(controller.get().getWindow().getDecorView());
        idle();
        return controller;
    }

    public static void addCamera(int id, int facing, int orientation) {
        CameraInfo info = new CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        info.canDisableShutterSound = true;
        ShadowCamera.addCameraInfo(id, info);
    }

    // The host creates the surface of each SurfaceView shown.
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceView surface = (SurfaceView) view;
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the parent where the child sits; the parent hands it on. */
    public static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The application with a mounted volume and plenty of room. */
    public static class MountedApp extends CameraAppImpl {
        @Override
        public void onCreate() {
            mountVolume(this, 1L << 30);
            super.onCreate();
        }
    }

    /** The application with a mounted volume that is almost full. */
    public static class FullApp extends CameraAppImpl {
        @Override
        public void onCreate() {
            mountVolume(this, Storage.LOW_STORAGE_THRESHOLD / 2);
            super.onCreate();
        }
    }
}
