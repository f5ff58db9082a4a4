/*
 * Keeps the shared image stitcher and two directory paths on the Application object, which lives
 * as long as the process, so any component of the app can reach the same values. onCreate() sets
 * nothing, so each getter returns null until its setter has been called.
 */
package zte.com.cn.camera.morphopanorama;

import android.app.Application;

import com.jalravik.app.quickpanorama.MorphoImageStitcher;

public class PanoramaApplication extends Application {

    private MorphoImageStitcher mMorphoImageStitcher;
    private String mTmpStillImageDir;
    private String mSaveStillImageDir;

    @Override
    public void onCreate() {
    }

    public MorphoImageStitcher getMorphoImageStitcher() {
        return mMorphoImageStitcher;
    }

    public String getSaveStillImageDir() {
        return mSaveStillImageDir;
    }

    public String getTmpStillImageDir() {
        return mTmpStillImageDir;
    }

    public void setMorphoImageStitcher(MorphoImageStitcher image_stitcher) {
        mMorphoImageStitcher = image_stitcher;
    }

    public void setSaveStillImageDir(String path) {
        mSaveStillImageDir = path;
    }

    public void setTmpStillImageDir(String path) {
        mTmpStillImageDir = path;
    }
}
