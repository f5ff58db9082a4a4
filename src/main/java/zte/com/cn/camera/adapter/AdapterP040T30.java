/*
 * Device profile that AdapterSingleton picks for one exact phone-type string. Every override
 * returns a constant except the anti-shake check, which also queries the sensor service. It is the
 * only profile shown that overrides getOtherPictureSize.
 */
package zte.com.cn.camera.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

public class AdapterP040T30 extends AdapterTarget {
    private static final String TAG = "AdapterP040T30";

    /**
     * This is the width x height picture size string returned by getOtherPictureSize.
     */
    private static final String P040T30_13M = "4224x3000";
    @Override
    public boolean isNeedRestartPreviewForBurstMode() {
        return false;
    }

    /**
     * Reaches callers through AdapterFeatures.getMinImageMenuSettingValue, which on this target
     * always gives 1.
     */
    @Override
    public int getMinImageMenuSettingValue() {
        return 1;
    }

    @Override
    public boolean isSupportCameraGuide() {
        return false;
    }

    /**
     * This is only half of the check in AdapterFeatures.isSupportPauseAndResumeRecording;
     * CameraFeatures must also return true.
     */
    @Override
    public boolean isSupportPauseAndResumeRecording() {
        return true;
    }

    @Override
    public boolean isSupportAlgorithmicStabilization() {
        return true;
    }
    @Override
    public boolean isNeedDownFilterPreviewSize(Context context) {
        return true;
    }

    /**
     * On this target it is always 4224x3000.
     */
    @Override
    public String getOtherPictureSize() {
        return P040T30_13M;
    }
    
    @Override
    public boolean isSupportPhotoClear(Context context) {
        return true;
    }

    @Override
    public boolean isSupportCinemaGraph(Context context) {
        return true;
    }

    @Override
    public boolean isSupportMorphoPanorama(Context context) {
        return true;
    }
    
    @Override
    public boolean isSupportStorePath(Context context) {
        return true;
    }
    
    @Override
    public boolean isSupportImageProgressText() {
        return true;
    }

    @Override
    public boolean isSupportAntiShake(Context context) {
        // The Context must be able to supply SENSOR_SERVICE, since the accelerometer lookup runs
        // on every call before the constant false is returned.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors != null && sensors.size()>0) {
            // anti-shake stays off even with an accelerometer present
        }
        return false;
    }
}
