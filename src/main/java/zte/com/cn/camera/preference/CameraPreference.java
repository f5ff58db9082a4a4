package zte.com.cn.camera.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import zte.com.cn.camera.R;

/**
 * Base of the camera's setting tree. A node reads its title from the app's own attribute
 * (R.styleable.CameraPreference) in the preference XML.
 */
public abstract class CameraPreference {
    private final String mTitle;

    public CameraPreference(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraPreference, 0, 0);
        mTitle = a.getString(R.styleable.CameraPreference_title);
        a.recycle();
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Brings the node in line with what is stored, e.g. after a camera switch or a restore.
     */
    public abstract void reloadValue();
}
