/*
 * Device profile that AdapterSingleton uses both for its first phone-type string and as the
 * fallback for any string it does not match. Its constant answers are therefore the ones an
 * unrecognized phone gets. It leaves getOtherPictureSize to AdapterTarget.
 */
package zte.com.cn.camera.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

public class AdapterP945T30 extends AdapterTarget {
    
    private static final String TAG = "AdapterP945T30";
    
    @Override
    public boolean isSupportPhotoClear(Context context) {
        return true;
    }

    @Override
    public boolean isSupportCinemaGraph(Context context) {
        return true;
    }
    @Override
    public boolean isSupportMorphoPanorama(Context context){
        return true;
    }

    @Override
    public boolean isNeedRestartPreviewForBurstMode() {
        return false;
    }

    /**
     * Supplies the 1 returned by AdapterFeatures.getMinImageMenuSettingValue on this and every
     * unmatched phone.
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
     * Combined with CameraFeatures in AdapterFeatures.isSupportPauseAndResumeRecording; true here
     * leaves the decision to CameraFeatures.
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
        // The sensor lookup needs a Context that provides SENSOR_SERVICE, even though the result
        // is always false.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors != null && sensors.size()>0) {
            // anti-shake stays off even with an accelerometer present
        }
        return false;
    }
}
