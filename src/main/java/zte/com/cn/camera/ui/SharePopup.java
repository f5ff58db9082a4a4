package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The popup that shares the last picture. Only its type is in use so far (the share popup slot
 * of CameraExtEntity).
 */
public abstract class SharePopup extends AbstractSettingPopup {
    public SharePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
