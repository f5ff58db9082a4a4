package zte.com.cn.camera.ui;

import android.content.Context;

/**
 * An indicator button for a single preference. Only its type is in use so far (the shutter-tone
 * button slot of CameraExtEntity).
 */
public abstract class IndicatorButton extends AbstractIndicatorButton {
    public IndicatorButton(Context context) {
        super(context);
    }
}
