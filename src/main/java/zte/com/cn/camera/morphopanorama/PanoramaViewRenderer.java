/*
 * GL renderer that draws a panorama either live during capture (preview) or afterwards for
 * browsing (postview), handing all drawing to the stitcher. Other threads feed it through setters
 * guarded by two locks: mSyncObj guards frame data and flags, and mTouchSyncObj guards drag and
 * zoom state. onDrawFrame() takes a snapshot of both and consumes it. Nothing is drawn until
 * onSurfaceChanged() has set the viewport and turned rendering on. Results go back through the
 * handler: timings after each preview frame, and an error when postview data cannot be loaded.
 */
package zte.com.cn.camera.morphopanorama;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalravik.app.quickpanorama.MorphoImageStitcher;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanoramaViewRenderer implements GLSurfaceView.Renderer{

    public static final int PANORAMA_PREVIEW = 0;
    public static final int PANORAMA_POSTVIEW = 1;

    public static final int MSG_FINISH_RENDER_PREVIEW = 0;

    /**
     * Sent in arg1 with what left at 0, so the receiver has to check arg1 to tell it apart from
     * MSG_FINISH_RENDER_PREVIEW, which also uses what 0.
     */
    public static final int MSG_POSTVIEW_DISP_ERROR = 1;

    private static String LOG_TAG = "PanoramaViewRenderer";

    private MorphoImageStitcher mMorphoImageStitcher;
    private Object mSyncObj = new Object();
    private Object mTouchSyncObj = new Object();
    private Handler mHandler;
    private byte[] mInputImage;
    private int[] mImageId;
    private int mViewWidth;
    private int mViewHeight;

    /**
     * Zoom factor, kept between 0.8 and 3.0 by setScale().
     */
    private double mScale = 1.0;
    /**
     * Drag built up since the last frame, as a fraction of the view size; onDrawFrame() reads it
     * and resets it to zero.
     */
    private double x_rotate;
    private double y_rotate;

    /**
     * Number of preview frames drawn since resetMesureInfo(); it is reported with each timing.
     */
    private long render_count = 0;
    private int mPreviewMode;
    private int mRotation;
    /**
     * 1 draws the wire frame and 0 hides it; the value is passed to the stitcher as an int.
     */
    private int mDispWireFrame = 1;
    private boolean mRenderEnable = false;
    private boolean isFileSelect;
    /**
     * One-shot request for the default postview; the next postview frame consumes it.
     */
    boolean isDefault = false;

    /**
     * Preview mode: a frame is drawn only after setRenderInfo() has supplied both an image and an
     * id.
     */
    public PanoramaViewRenderer(Handler handler, MorphoImageStitcher image_stitcher) {
        mPreviewMode = PANORAMA_PREVIEW;
        mMorphoImageStitcher = image_stitcher;
        mHandler = handler;
    }

    /**
     * Postview mode; when the surface is set up, is_file_select chooses between loading postview
     * data with this rotation and registering the stitcher's textures again.
     */
    public PanoramaViewRenderer(Handler handler, MorphoImageStitcher image_stitcher,
                                boolean is_file_select, int rotation) {
        mPreviewMode = PANORAMA_POSTVIEW;
        mMorphoImageStitcher = image_stitcher;
        mRotation = rotation;
        isFileSelect = is_file_select;
        mHandler = handler;
    }

    public void setRenderInfo(byte [] input_img, int [] img_id) {
        // Both arrays are set under mSyncObj, so onDrawFrame() never sees a new image paired with
        // an old id.
        synchronized(mSyncObj){
            mInputImage = input_img;
            mImageId = img_id;
        }
    }

    public void setAngle(float distanceX, float distanceY) {
        synchronized(mTouchSyncObj){
            // Pixel drags become view fractions: a 360 px swipe on a 720 px wide view adds 0.5.
            x_rotate += (distanceX/mViewWidth);
            y_rotate += (distanceY/mViewHeight);
        }
    }

    public void setScale(float scale) {
        synchronized(mTouchSyncObj){
            // Zoom multiplies and is clamped: 1.0 times a pinch of 4.0 becomes 3.0, and 3.0 times
            // 0.2 gives 0.6, which becomes 0.8.
            mScale *= scale;
            if(mScale > 3.0){
            	mScale = 3.0;
            }else if(mScale < 0.8){
            	mScale = 0.8;
            }
            // Any drag not yet drawn is discarded, so the frame after a zoom applies no rotation.
            x_rotate = 0.0;
            y_rotate = 0.0;
        }
    }

    /**
     * Resets drag and zoom, and makes the next postview frame use the stitcher's default view
     * instead of these values.
     */
    public void setDefault() {
        synchronized(mTouchSyncObj){
            x_rotate = 0.0;
            y_rotate = 0.0;
            mScale = 1.0;
            isDefault = true;
        }
    }

    public void setEnabledWireFrame(boolean enabled){
        synchronized(mSyncObj){
            mDispWireFrame = (enabled ? 1 : 0);
        }
    }

    public void resetMesureInfo() {
        synchronized(mSyncObj){
            render_count = 0;
        }
    }

    public void setRenderEnable(boolean enabled) {
        synchronized(mSyncObj){
            mRenderEnable = enabled;
        }
    }

    public boolean getRenderEnable(){
        return mRenderEnable;
    }

    public void onDrawFrame(GL10 gl) {

        double x_rot, y_rot, scale;
        // Copies the touch state under its own lock and clears the drag there. Drags that arrive
        // during the draw are kept for the next frame, and the touch lock is never held while the
        // stitcher draws.
        synchronized(mTouchSyncObj){
            x_rot = x_rotate;
            y_rot = y_rotate;
            scale = mScale;
            x_rotate = 0.0;
            y_rotate = 0.0;
        }

        synchronized(mSyncObj){
            // False until onSurfaceChanged() runs, and again whenever setRenderEnable(false) is
            // called.
            if (mRenderEnable) {
                if (mPreviewMode == PANORAMA_PREVIEW) {
                    if (((mInputImage != null) && (mImageId != null))) {
                        Log.v("LITAOTEST", "onDrawFramemPreviewMode == PANORAMA_PREVIEW");
                        // Only the stitcher call is timed. The milliseconds and the running count
                        // go to the handler as a two-element long array, for example {12, 5} when
                        // the fifth frame takes 12 ms.
                        long s_time = System.currentTimeMillis();
                        mMorphoImageStitcher.renderPreview(mInputImage, mImageId[0], mDispWireFrame);
                        long e_time = System.currentTimeMillis();
                        // Clearing the id means this frame is not drawn again until
                        // setRenderInfo() supplies a new id.
                        mImageId = null;
                        render_count++;

                        long[] ptime_data = {(e_time-s_time), render_count};

                        Message msg = Message.obtain();
                        msg.what = MSG_FINISH_RENDER_PREVIEW;
                        msg.obj = ptime_data;

                        mHandler.sendMessage(msg);

                    }
                } else if (mPreviewMode == PANORAMA_POSTVIEW) {
                    Log.v("LITAOTEST", "onDrawFramemPreviewMode == PANORAMA_PREVIEW1111111111");
                    // A pending default request takes priority over drag and zoom for one frame,
                    // and the drag snapshot taken above is then discarded.
                    if(isDefault == true){
                        mMorphoImageStitcher.renderPostviewDefault(mDispWireFrame);
                        Log.v("LITAOTEST", "onDrawFramemPreviewMode == PANORAMA_PREVIEW222222222");
                        isDefault = false;
                    }else{
                    	 mMorphoImageStitcher.renderPostview(x_rot, y_rot, scale ,mDispWireFrame);
                         Log.v("LITAOTEST", "onDrawFramemPreviewMode == PANORAMA_PREVIEW33333333333");
                    }
                }
            }
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogFilter.d(LOG_TAG, "GL onSurfaceChanged");

        mViewWidth = width;
        mViewHeight = height;

        gl.glViewport(0, 0, width, height);
        // Orthographic projection in pixel units, with the origin at the bottom-left of the view.
        gl.glOrthof(0, width, 0, height, -1, 1);

        gl.glScissor(0,0,width,height);

        // Runs on the GL thread with the context current, where the stitcher's postview textures
        // are loaded or registered again.
        if (mPreviewMode == PANORAMA_POSTVIEW) {
            if (isFileSelect) {
                int ret = mMorphoImageStitcher.setPostviewData(mRotation);
                // A non-zero return from the stitcher is reported to the UI thread, and rendering
                // is still enabled afterwards.
                if (ret != 0) {
                    Message msg = Message.obtain();
                    msg.arg1 = MSG_POSTVIEW_DISP_ERROR;
                    mHandler.sendMessage(msg);
                }
            } else {
                mMorphoImageStitcher.reRegisterTexture();
            }
        }
        // Set here without taking mSyncObj, only after the viewport and postview setup above are
        // done.
        mRenderEnable = true;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogFilter.d(LOG_TAG, "GL onSurfaceCreated");
    }

    private void toDoubleArray(float[] src, double[] dst) {
        for(int i = 0; i < src.length; i++){
            dst[i] = src[i];
        }
    }

    private void toFloatArray(double[] src, float[] dst) {
        for(int i = 0; i < src.length; i++){
            dst[i] = (float) src[i];
        }
    }

    private void gl_error_check(GL10 gl, String title) {
        int error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
            // Each call reads one GL error flag and logs it in hex with the caller's label;
            // nothing is logged when there is no error.
            LogFilter.e(LOG_TAG,  "[gl_error_check] " + title + " error->" + String.format("0x%x", error));
        }
    }
}
