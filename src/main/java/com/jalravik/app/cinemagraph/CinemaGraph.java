/*
 * Wraps a native cinemagraph engine behind an int handle held in nativeObject. initialize creates
 * the native object and sets it up for a frame size. The other public methods forward that handle
 * together with their arguments. finish finalizes and deletes the object and resets the handle to
 * 0. Calls made before initialize, or after finish, pass handle 0 to the native side.
 */
package com.jalravik.app.cinemagraph;

import android.util.Log;

public class CinemaGraph
{
    /**
     * Always true, so every public call writes a debug log line.
     */
    private boolean DEBUG = true;
    /**
     * Handle from createNativeObject; only positive values count as a live object in initialize
     * and finish.
     */
    private int nativeObject = 0;

    static {
        try {
            // A load failure is only logged, so later native calls throw UnsatisfiedLinkError
            // instead of failing here.
            System.loadLibrary("morpho_cinema_graph");
        } catch (UnsatisfiedLinkError e) {
            Log.e("Morpho CinemaGraph", e.getMessage());
            Log.e("Morpho CinemaGraph", "can't loadLibrary");
        }
    }
    private static final native String getVersion(final int handle);

    public String getVersion() {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.getVersion()");
        return getVersion(nativeObject);
    }

    private final native int initialize(final int handle, final int width, final int height);

    public int initialize(int width, int height) {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.initialize()");
        // The handle is stored and initialized only when it is positive; zero or negative takes
        // the error branch.
        int ret = createNativeObject();
        if(0 < ret) {
            nativeObject = ret;
            ret = initialize(nativeObject, width, height);
        }
        else {
            ret = 0x80000004;
            // finish runs on whatever handle nativeObject still holds, and its result is discarded
            // in favour of 0x80000004.
            finish();
            nativeObject = 0;
        }
        return ret;
    }

    private final native int finalize(final int handle);

    public int finish() {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.finish()");
        int ret;
        // Without a live handle, nothing is freed and the fixed code 0x80000002 is returned.
        if(0 < nativeObject) {
            ret = finalize(nativeObject);
            // Deletion follows finalize, and the reset to 0 keeps a later call from reusing the
            // deleted handle.
            deleteNativeObject(nativeObject);
            nativeObject = 0;
        }
        else {
            ret = 0x80000002;
        }
        return ret;
    }


    private final native int setWorkingPath(final int handle, final String tmp_path);

    public int setWorkingPath(String tmp_path) {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.setWorkingPath()");
        return setWorkingPath(nativeObject, tmp_path);
    }

    private final native int setBase(final int handle, final int idx_base_frame);

    public int setBase(int idx_base_frame) {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.setBase()");
        return setBase(nativeObject, idx_base_frame);
    }

    private final native int setMask(final int handle);

    public int setMask() {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.setMask()");
        return setMask(nativeObject);
    }

    private final native int start(final int handle, final int idx_first, final int idx_end, final int delay_ms);

    public int start(int idx_first, int idx_end, int delay_ms) {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.start()");
        return start(nativeObject, idx_first, idx_end, delay_ms);
    }


    private final native int getOffsetSize(final int handle);

    public int getOffsetSize() {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.getOffsetSize()");
        return getOffsetSize(nativeObject);
    }


    private final native void setOffsetSize(final int handle, final int offsize);

    public void setOffsetSize(int offsize) {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.setOffsetSize()");
        setOffsetSize(nativeObject, offsize);
    }

    private final native void getMarginSize(final int handle, final int[] usedSize);

    /**
     * The native call fills in the used width and height, which are then turned into a centring
     * margin on each side.
     */
    public int[] getMarginSize(int width, int height) {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.getMarginSize()");
        int[] marginSize = {0, 0};
        getMarginSize(nativeObject, marginSize);
        // Half the leftover space with truncation: width 1921 and used 1800 gives (1921 - 1800) /
        // 2 = 60.
        marginSize[0] = (width  - marginSize[0]) / 2;
        marginSize[1] = (height - marginSize[1]) / 2;
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.getMarginSize()" + " width:"+ marginSize[0] + ", " + "height:" + marginSize[1]);
        return marginSize;
    }

    private final native int createCinemaGraph(final int handle, final int idx_ANI_target1, final int rotate_angle);

    public int createCinemaGraph(int idx_ANI_target1, int rotate_angle) {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.createCinemaGraph()");
        return createCinemaGraph(nativeObject, idx_ANI_target1, rotate_angle);
    }

    private final native int createNativeObject();
    private final native void deleteNativeObject(final int handle);

    private final native int closeFile(final int handle);

    public int closeFile() {
        if (DEBUG) Log.d("Morpho CinemaGraph", "CinemaGraph.closeFile()");
        return closeFile(nativeObject);
    }
}
