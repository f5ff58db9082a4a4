package zte.com.cn.camera.util;

import android.util.Log;

import zte.com.cn.camera.morphopanorama.LogFilter;

/**
 * The camera's log calls: the two-argument forms come from LogFilter, with forms that also log a
 * Throwable.
 */
public class CameraLog extends LogFilter {
    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
