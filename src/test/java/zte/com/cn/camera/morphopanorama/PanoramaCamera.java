package zte.com.cn.camera.morphopanorama;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera with the view angles a device reports, white-balance lock but no exposure
 * lock; sLast is the camera whose preview started last.
 */
@Implements(Camera.class)
public class PanoramaCamera extends ShadowCamera {
    public static PanoramaCamera sLast;
    @RealObject public Camera camera;

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        parameters.set("horizontal-view-angle", "54.0");
        parameters.set("vertical-view-angle", "42.0");
        parameters.set("auto-whitebalance-lock-supported", "true");
        return parameters;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        sLast = this;
    }
}
