/*
 * Thin wrappers over android.util.Log at each level. mem() also requests a garbage collection and
 * then logs the app's heap use as native heap plus used Java heap, with each figure formatted by
 * toMemString().
 */
package zte.com.cn.camera.morphopanorama;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

public class LogFilter {
    static public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    static public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    static public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    static public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    static public void mem(String tag, Context context) {
        // A collection is requested first so that the Java figure counts live objects more than
        // garbage waiting to be collected.
        System.gc();
        Runtime runtime = Runtime.getRuntime();
        ActivityManager.MemoryInfo mem_info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        am.getMemoryInfo(mem_info);

        long native_heap_sz = Debug.getNativeHeapAllocatedSize();
        // Used Java heap is the memory the runtime has reserved minus the part of it that is still
        // free.
        long java_heap_sz = (runtime.totalMemory() - runtime.freeMemory());
        long app_heap_sz = native_heap_sz + java_heap_sz;

        Log.e(tag, 
                "Total Use Heap ( Native Heap + Java Heap )->" + LogFilter.toMemString(app_heap_sz)
                + "(" + LogFilter.toMemString(native_heap_sz) + "+" + LogFilter.toMemString(java_heap_sz) + ")");

    }

    /**
     * Uses bytes below 1024, kilobytes below 1024 KB and megabytes above that, truncating by
     * integer division: 1023 gives "1023B", 1536 gives "1KB" and 5,000,000 gives "4MB".
     */
    private static String toMemString(long memory) {
        String buf;
        long kb;
        if (memory < 1024) {
            buf = memory + "B";
        } else {
            kb = memory / 1024;
            if (kb < 1024) {
                buf = kb + "KB";
            } else {
                kb = kb / 1024;
                buf = kb + "MB";
            }
        }

        return buf;
    }
}
