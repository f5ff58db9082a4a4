package zte.com.cn.camera;

import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import zte.com.cn.camera.util.CameraLog;

/**
 * Holds the one open camera device of the process. A caller that keep()s the camera before
 * release() leaves it open for a short while, so the next tryOpen of the same id reuses it.
 */
public class CameraHolder {
    private static final String TAG = "CameraHolder";
    private static final int KEEP_CAMERA_TIMEOUT = 3000; // ms
    private static CameraHolder sHolder;

    private android.hardware.Camera mCameraDevice;
    private int mCameraId = -1;
    private boolean mUsed;
    private long mKeepBeforeTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mReleaseRunnable = new Runnable() {
        public void run() {
            synchronized (CameraHolder.this) {
                if (!mUsed) {
                    releaseCamera();
                }
            }
        }
    };

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    /**
     * Returns the opened camera, or null when it is in use here already or cannot be opened.
     */
    public synchronized android.hardware.Camera tryOpen(int cameraId) {
        if (mUsed) {
            return null;
        }
        mHandler.removeCallbacks(mReleaseRunnable);
        if (mCameraDevice != null && mCameraId != cameraId) {
            releaseCamera();
        }
        if (mCameraDevice == null) {
            try {
                mCameraDevice = android.hardware.Camera.open(cameraId);
            } catch (RuntimeException e) {
                CameraLog.e(TAG, "fail to connect Camera", e);
                return null;
            }
            if (mCameraDevice == null) {
                return null;
            }
            mCameraId = cameraId;
        }
        mUsed = true;
        return mCameraDevice;
    }

    public synchronized boolean isCameraUsed() {
        return mUsed;
    }

    public synchronized void keep() {
        mKeepBeforeTime = SystemClock.uptimeMillis() + KEEP_CAMERA_TIMEOUT;
    }

    public synchronized void release() {
        mUsed = false;
        long delay = mKeepBeforeTime - SystemClock.uptimeMillis();
        if (delay > 0) {
            mHandler.postDelayed(mReleaseRunnable, delay);
        } else {
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
    }

    /**
     * The parameters of the open camera, or null when none is open.
     */
    public static synchronized Parameters getCameraParameters() {
        android.hardware.Camera camera = instance().mCameraDevice;
        return camera == null ? null : camera.getParameters();
    }
}
