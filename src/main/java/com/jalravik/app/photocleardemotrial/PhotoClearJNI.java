/*
 * Drives a native object remover through a session on an int handle, in the order initialize,
 * detect, render, finish. initialize creates the native object and sizes its buffer, and stores
 * the frame size, format, image count and pass. detect loads the images in an order chosen by the
 * pass, records the paths and the clamped base frame, and returns the detected object rectangles.
 * render reads those stored paths and the base frame, applies optional exclusions, renders
 * natively once per initialize and writes a JPEG on every call. finish frees the native object.
 */
package com.jalravik.app.photocleardemotrial;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.camera.cinemagraph.DebugLog;

public class PhotoClearJNI {
    public static final String TAG = "Morpho StrobePhoto";
    /**
     * Native handle; 0 means no object, which detect and finish check before touching it.
     */
    private int nativeObject = 0;

    static  {
        try {
            System.loadLibrary("morpho_object_remover_jni");
        } catch(UnsatisfiedLinkError e) {
            DebugLog.d(TAG, e.getMessage());
            DebugLog.d(TAG, "can't loadLibrary");
        }
    }

    /**
     * Static, so it can be called without any instance; handle 0 is passed in place of a native
     * object.
     */
    public static String getVersion() {
        return getVersion(0);
    }

    private static final native String getVersion(final int nativeObject);
    private final native int    createNativeObject();
    private final native void   deleteNativeObject(final int nativeObject);

    /**
     * getValue is the int handed to the native buffer-size and initialize calls; detect and render
     * also branch on the constant.
     */
    public enum Pass {
        ONE(1),
        TWO(2);

        private int pass;

        Pass(int pass) {
            this.pass = pass;
        }

        public int getValue() {
            return this.pass;
        }
    };

    /**
     * Row count of the array that getObjectRects hands to the native call for results.
     */
    public static final int MAX_OBJ_RECTS = 20;

    private final native int getBufferSize(int width, int height, String format, int max_num_of_images, int pass);
    private final native int initialize(int nativeObject, int bufferSize, int width, int height, String format, int max_num_of_images, int pass);
    private final native int finalize(int nativeObject);
    private final native int setBaseFrame(int nativeObject, int base_frame);

    private final native int setExclusionRects                      (int nativeObject, int[][] exclusion_rects, int num_of_rects);
    private final native int setExclusionImage                      (int nativeObject, int[] exclusion_image, int exclusion_image_width, int exclusion_image_height, int src_image_width, int src_image_height);

    private final native int start                                  (int nativeObject);
    private final native int addImageByJpegFile                     (int nativeObject, String input_jpeg_path, String format);
    private final native int addImageByRawFile                      (int nativeObject, String input_jpeg_path, int width, int height);
    private final native int detect                                 (int nativeObject);
    private final native int getObjectRects                         (int nativeObject, int[][] rects, int[] num_of_rects);

    private final native int startByJpegFile                        (int nativeObject, String format, String base_jpeg_path);
    private final native int startByRawFile                         (int nativeObject, int width, int height, String base_jpeg_path);
    private final native int renderWithByJpegFile                   (int nativeObject, String format, String[] strobe_jpeg_paths);
    private final native int renderWithByRawFile                    (int nativeObject, int width, int height, String[] strobe_jpeg_paths);
    private final native int render                                 (int nativeObject);
    private final native int writeOutputImageToJpegFile             (int nativeObject, int width, int height, String format, String output_jpeg_path);
    private final native int getOutputImageByArgbData               (int nativeObject, int width, int height, int[] output_image);

    public final native static int getDetectThreshold               (int nativeObject, int[] offset);
    public final native static int setDetectThreshold               (int nativeObject, int offset);
    public final native static int decodeFileToArgb                 (int width, int height, String path, int[] data);


    private int mWidth;
    private int mHeight;
    private String mFormat;
    private int mMaxNumOfImages;
    private String[] mPaths;
    private int mBaseFrame;
    private Pass mPass;

    /**
     * Set to false after the first render and back to true by initialize. The native render
     * therefore runs once per initialize, and later calls only rewrite the output.
     */
    private boolean mIsFirstRender = true;


    public int initialize(int width, int height, String format, int max_num_of_images, Pass pass)
    {
        // The returned handle is not checked here; a 0 result makes detect return null.
        nativeObject = createNativeObject();
        mIsFirstRender = true;

        mWidth = width;
        mHeight = height;
        mFormat = format;
        mMaxNumOfImages = max_num_of_images;
        mPass = pass;

        // The native side works out the buffer size from the same parameters, and that size is
        // then passed to initialize.
        int buffer_size = getBufferSize(mWidth, mHeight, mFormat, mMaxNumOfImages, mPass.getValue());
        return initialize(nativeObject, buffer_size, mWidth, mHeight, mFormat, mMaxNumOfImages, mPass.getValue());
    }

    public Rect[] detect(String[] paths, int base_frame)
    {
        Rect r[] = null;

        if(nativeObject!=0) {
            // Clamps the index into the path array: with 3 paths, 5 becomes 2 and -1 becomes 0.
            if(base_frame < 0) {
                mBaseFrame = 0;
            } else if(base_frame > paths.length-1) {
                mBaseFrame = paths.length -1;
            } else {
                mBaseFrame = base_frame;
            }

            mPaths = paths;

            r = null;

            switch (mPass) {
                case ONE:
                    // In pass ONE every image is added, including the base, and the base index is
                    // set only afterwards, just before detection.
                    start(nativeObject);
                    for (String path : mPaths) {
                        DebugLog.d(TAG, "path: " + path);
                        // The suffix test is case-sensitive; any other path is read as raw data
                        // with the size given to initialize.
                        if (path.endsWith(".jpg")) {
                            addImageByJpegFile(nativeObject, path, mFormat);
                        } else {
                            addImageByRawFile(nativeObject, path, mWidth, mHeight);
                        }
                    }
                    setBaseFrame(nativeObject, mBaseFrame);
                    detect(nativeObject);

                    // The return codes of the native steps above are ignored; the result depends
                    // only on the rectangle query.
                    r = getObjectRects();
                    break;
                case TWO:
                    // In pass TWO the base frame opens the session, and only the other frames are
                    // added after it.
                    if (mPaths[mBaseFrame].endsWith(".jpg")) {
                        startByJpegFile(nativeObject, mFormat, mPaths[mBaseFrame]);
                    } else {
                        startByRawFile(nativeObject, mWidth, mHeight, mPaths[mBaseFrame]);
                    }

                    for (String path : mPaths) {
                        DebugLog.d(TAG, "path: " + path + " " + (path == mPaths[mBaseFrame]));
                        // Reference comparison: only the base array element itself is skipped, so
                        // an equal string stored at another index is still added.
                        if (path == mPaths[mBaseFrame])
                            continue;

                        if (path.endsWith(".jpg")) {
                            addImageByJpegFile(nativeObject, path, mFormat);
                        } else {
                            addImageByRawFile(nativeObject, path, mWidth, mHeight);
                        }
                    }

                    detect(nativeObject);

                    r = getObjectRects();
                    break;
            }
        }

        return r;
    }

    /**
     * Needs detect first, since pass TWO reads mPaths and mBaseFrame; a null exclusion image or
     * rect array skips that step.
     */
    public int render(Rect[] exclusion_rects, String output_jpeg_path, int[] exclusion_image, int exclusion_image_width, int exclusion_image_height)
    {
        int ret = 0;

        if(exclusion_image!=null) {
            setExclusionImage(nativeObject, exclusion_image, exclusion_image_width, exclusion_image_height, mWidth, mHeight);
        }

        if(exclusion_rects!=null)
        {
            // Each Rect is flattened to the order left, top, right, bottom.
            int[][] exclusion_int_rects = new int[exclusion_rects.length][4];
            for(int i=0; i<exclusion_rects.length; i++) {
                exclusion_int_rects[i][0] = exclusion_rects[i].left;
                exclusion_int_rects[i][1] = exclusion_rects[i].top;
                exclusion_int_rects[i][2] = exclusion_rects[i].right;
                exclusion_int_rects[i][3] = exclusion_rects[i].bottom;
            }
            setExclusionRects(nativeObject, exclusion_int_rects, exclusion_rects.length);
        }

        // ret is the OR of the render results, so it stays 0 on later calls, and the write result
        // is never included.
        switch(mPass) {
            case ONE:
                if(mIsFirstRender) {
                    ret |= render(nativeObject);
                    mIsFirstRender = false;
                }
                writeOutputImageToJpegFile(nativeObject, mWidth, mHeight, mFormat, output_jpeg_path);
                break;
            case TWO:

                // Rebuilds the non-base list with the same reference test that detect uses.
                List<String> path_list = new ArrayList<String>();

                for(String path: mPaths) {
                    if(path == mPaths[mBaseFrame])
                        continue;
                    path_list.add(path);
                }

                if(mIsFirstRender) {
                    // The first non-base path's suffix decides whether all of them are passed as
                    // JPEG or as raw.
                    // With the base frame alone, its own suffix decides.
                    if((path_list.isEmpty() ? mPaths[mBaseFrame] : path_list.get(0)).endsWith(".jpg")) {
                        ret |= renderWithByJpegFile(nativeObject, mFormat, path_list.toArray(new String[0]));
                    } else {
                        ret |= renderWithByRawFile(nativeObject, mWidth, mHeight, path_list.toArray(new String[0]));
                    }
                    DebugLog.d(TAG, "render() done.");
                    mIsFirstRender = false;
                }
                writeOutputImageToJpegFile(nativeObject, mWidth, mHeight, mFormat, output_jpeg_path);
                DebugLog.d(TAG, "writeOutputImage() done.");
                break;
        }

        return ret;
    }

    /**
     * Results go into a fixed 20-row array; the native call reports how many rows it used in
     * num_of_rects[0].
     */
    public Rect[] getObjectRects() {
        int num_of_rects[] = new int[1];
        int rects[][] = new int[MAX_OBJ_RECTS][4];

        int i = 0;
        List<Rect> rl = new ArrayList<Rect>();

        int ret = getObjectRects(nativeObject, rects, num_of_rects);
        // A nonzero native code gives null, while success with zero objects gives an empty array.
        if(ret == 0) {
            for(i=0; i<num_of_rects[0]; i++) {
                rl.add(new Rect(rects[i][0], rects[i][1], rects[i][2], rects[i][3]));
            }
            return rl.toArray(new Rect[0]);
        } else {
            return null;
        }
    }

    /**
     * The threshold comes back through a one-element out array; the native return code is
     * discarded.
     */
    public int getDetectThreshold() {
        int thr[] = new int[1];
        getDetectThreshold(nativeObject, thr);
        return thr[0];
    }

    public int setDetectThreshold(int thr) {

        // parameter error code for an out-of-range threshold
        int ret = 0x80000001;
        // Only 1 to 64 inclusive reach the native call; for example, 0 or 65 return the error code
        // unchanged.
        if(1 <= thr && thr <= 64) {
            ret = setDetectThreshold(nativeObject, thr);
        }
        return ret;
    }

    public void finish()
    {
        // finalize must precede deleteNativeObject. nativeObject is then 0, so a second finish
        // or a detect does not reach the deleted object.
        if(nativeObject!=0) {
            finalize(nativeObject);
            deleteNativeObject(nativeObject);
            nativeObject = 0;
        }
    }
}
