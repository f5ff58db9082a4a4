/*
 * Application object that initializes the Util and Storage helpers with itself as context on
 * creation. It also holds a panorama image stitcher and two directory paths, which other code
 * stores through the setters and reads back through the getters.
 */
package zte.com.cn.camera;

import android.app.Application;

import com.jalravik.app.quickpanorama.MorphoImageStitcher;

import zte.com.cn.camera.util.Util;

public class CameraAppImpl extends Application {
    /**
     * Stays null until setMorphoImageStitcher is called, as do both directory fields.
     */
    private MorphoImageStitcher mMorphoImageStitcher;
    private String mSaveStillImageDir;
    private String mTmpStillImageDir;

    public MorphoImageStitcher getMorphoImageStitcher() {
        return mMorphoImageStitcher;
    }

    public String getSaveStillImageDir() {
        return mSaveStillImageDir;
    }

    public String getTmpStillImageDir() {
        return mTmpStillImageDir;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Util.initialize(this);
        Storage.initialize(this);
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
