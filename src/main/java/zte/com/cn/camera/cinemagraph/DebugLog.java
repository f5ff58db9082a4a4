/*
 * Wraps android.util.Log so that each level prints only while a static flag is set. The flag can
 * be set directly, or from whether the installed application is marked debuggable.
 */
package zte.com.cn.camera.cinemagraph;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DebugLog {

    /**
     * Starts true, so messages print until a setDebuggable call turns them off; all callers share
     * this one flag.
     */
    private static boolean isDebuggable = true;

    public static boolean getDebuggable() {
        return isDebuggable;
    }

    public static void setDebuggable(boolean debug) {
        isDebuggable = debug;
    }

    // Context.getPackageName() is used to check whether the application is
    // debuggable.
    public static void setDebuggable(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the name is not found in the package manager, output
            // error log.
            Log.e("DebugLog", "Fail to Context#getPackageNam()");
            e.printStackTrace();
            // The flag keeps its previous value when the lookup fails.
            return;
        }

        // Check whether it has FLAG_DEBUGGABLE.
        if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
            isDebuggable = true;
        } else {
            isDebuggable = false;
        }

    }

    public static void d(String tag, String msg) {
        if (isDebuggable) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebuggable) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebuggable) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebuggable) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebuggable) {
            Log.v(tag, msg);
        }
    }
}
