/*
 * Declares the native entry points of the panorama mosaic renderer; the static block loads the
 * native library when the class is first initialized, before any native method can run.
 */
package zte.com.cn.camera.panorama;

public class MosaicRenderer {
    static {
        System.loadLibrary("jniztecamera_mosaic");
    }

    public static native int init();
    public static native void reset(int previewWidth, int previewHeight, boolean agingMode);
    public static native void step();
    public static native void setWarping(boolean warping);
    public static native void ready();
    public static native void preprocess(float[] matrix);
    public static native void transferGPUtoCPU();
}
