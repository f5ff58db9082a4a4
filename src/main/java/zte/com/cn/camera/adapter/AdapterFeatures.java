/*
 * Static facade that the camera code calls instead of the vendor feature layer. Most methods pass
 * their Camera.Parameters, Camera, MediaRecorder or Context argument on to CameraFeatures or
 * SystemFeatures and return the result unchanged. A few add their own logic: brightness,
 * sharpness, pause/resume recording and the image menu minimum are gated by or read from the
 * AdapterSingleton target, the location setting falls back to zero, and several list and
 * burst-count methods write verbose logs. The class keeps no state of its own. The only shared
 * object is the AdapterSingleton target, which the first getInstance call from any code creates.
 */
package zte.com.cn.camera.adapter;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.storage.StorageManager;
import android.provider.Settings;

import java.util.List;

import zte.com.cn.camera.features.SystemFeatures;
import zte.com.cn.camera.util.CameraLog;

public class AdapterFeatures {
    /**
     * Log tag for the verbose CameraLog entries written by the list and burst-count methods below.
     */
    private static final String TAG = "AdapterFeatures";

    /**
     * Changes the stream only when SystemFeatures reports enforced sound; otherwise the
     * MediaPlayer keeps the stream type it already had. Because MediaPlayer applies a stream type
     * only before prepare, this must run before the player is prepared.
     */
    public static void setAudioStreamType(MediaPlayer mp) {
        if (SystemFeatures.isSoundEnforced()) {
            mp.setAudioStreamType(SystemFeatures.getStreamSystemEnforcedType());
        } 
    }

    /**
     * Logs the ISO list at verbose level, then returns the same list object. A null list is logged
     * as the text "null" by string concatenation and is returned as is.
     */
    public static List<String> getSupportedISOValues(Camera.Parameters params) {
        List<String> supportedList = zte.com.cn.camera.features.CameraFeatures.getSupportedISOValues(params);
        CameraLog.v(TAG, "getSupportedISOValues, supportedList = " + supportedList);
        return supportedList;
    }

    /**
     * Histogram modes pass straight through, with no logging, unlike the ISO lookup above.
     */
    public static List<String> getSupportedHistogramValues(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getSupportedHistogramModes(params);
    }

    public static List<String> getSupportedSelectableZoneAf(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getSupportedSelectableZoneAf(params);
    }

    public static List<String> getSupportedRedeyeReductionModes(Camera.Parameters params) {
        List<String> supportedList = zte.com.cn.camera.features.CameraFeatures.getSupportedRedeyeReductionModes(params);
        CameraLog.v(TAG, "getSupportedRedeyeReductionModes, supportedList = " + supportedList);
        return supportedList;
    }

    public static List<String> getSupportedDenoiseModes(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getSupportedDenoiseModes(params);
    }

    public static List<String> getSupportedVideoHighFrameRateModes(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getSupportedVideoHighFrameRateModes(params);
    }

    public static boolean isPowerModeSupported(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.isPowerModeSupported(params);
    }

    /**
     * This getter and the next four, QVGA through WVGA, each return the int that CameraFeatures
     * holds for that name without changing it.
     */
    public static int getQVGAValue() {
        return zte.com.cn.camera.features.CameraFeatures.getQVGAValue();
    }

    public static int getWQVGAValue() {
        return zte.com.cn.camera.features.CameraFeatures.getWQVGAValue();
    }

    public static int getVGAValue() {
        return zte.com.cn.camera.features.CameraFeatures.getVGAValue();
    }

    public static int getFWVGAValue() {
        return zte.com.cn.camera.features.CameraFeatures.getFWVGAValue();
    }

    public static int getWVGAValue() {
        return zte.com.cn.camera.features.CameraFeatures.getWVGAValue();
    }

    /**
     * Keyguard lock and secure state both come from SystemFeatures, with the caller's Context
     * passed unchanged.
     */
    public static boolean isKeyguardLocked(Context context) {
        return SystemFeatures.isKeyguardLocked(context);
    }

    public static boolean isKeyguardSecure(Context context) {
        return SystemFeatures.isKeyguardSecure(context);
    }

    /**
     * Despite the sdcard name, the path is the one SystemFeatures reports as external storage.
     * getVirtualSdcardPath below maps instead to the internal storage path.
     */
    public static String getSdcardPath(Context context) {
        return SystemFeatures.getExternalStoragePath(context);
    }

    public static String getVirtualSdcardPath(Context context) {
        return SystemFeatures.getInternalStoragePath(context);
    }

    /**
     * Returns the state that SystemFeatures reports for the volume at path, using the caller's
     * StorageManager rather than looking one up.
     */
    public static String getVolumeState(StorageManager manager, String path) {
        return SystemFeatures.getVolumeState(manager, path);
    }

    /**
     * This getter and the three after it, through getEAacPlusValue, forward the CameraFeatures
     * ints unchanged.
     */
    public static int getQCELPValue() {
        return zte.com.cn.camera.features.CameraFeatures.getQCELPValue();
    }

    public static int getEVRCValue() {
        return zte.com.cn.camera.features.CameraFeatures.getEVRCValue();
    }

    public static int getAacPlusValue() {
        return zte.com.cn.camera.features.CameraFeatures.getAacPlusValue();
    }

    public static int getEAacPlusValue() {
        return zte.com.cn.camera.features.CameraFeatures.getEAacPlusValue();
    }

    /**
     * Reads an int from Settings.System under a key name that SystemFeatures supplies. The result
     * is 0 when SystemFeatures reports the feature unsupported, when it supplies a null name, or
     * when the setting is absent. A caller therefore cannot tell "off" apart from "unavailable".
     */
    public static int getLocationSetting(Context context) {
        int locationValue;
        if (SystemFeatures.isSaveLocationSettingSupport()) {
            String locationSettingName = SystemFeatures.getSaveLocationSettingName();
            if (locationSettingName != null) {
                // The defaulted form of Settings.System.getInt throws no SettingNotFoundException.
                // A missing or non-numeric value yields the default 0.
                locationValue = Settings.System.getInt(context.getContentResolver(), locationSettingName, 0);
            } else {
                locationValue = 0;
            }
        } else {
            locationValue = 0;
        }
        return locationValue;
    }

    public static String getPowerMode(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getPowerMode(params);
    }

    public static void setPowerMode(Camera.Parameters params, String mode) {
        zte.com.cn.camera.features.CameraFeatures.setPowerMode(params, mode);
    }

    public static String getVideoHighFrameRate(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getVideoHighFrameRate(params);
    }

    public static List<Camera.Size> getSupportedHfrSizes(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getSupportedHfrSizes(params);
    }

    /**
     * Reads a system property by name through SystemFeatures.getProp.
     */
    public static String getProperties(String propertyName) {
        return SystemFeatures.getProp(propertyName);
    }

    public static void setVideoHighFrameRate(Camera.Parameters params, String value) {
        zte.com.cn.camera.features.CameraFeatures.setVideoHighFrameRate(params, value);
    }

    public static String getIsoAutoName() {
        return zte.com.cn.camera.features.CameraFeatures.getIsoAutoName();
    }

    public static int getCameraZSLMode() {
        return zte.com.cn.camera.features.CameraFeatures.getCameraZSLMode();
    }

    public static void setBurstModeSnapshotNum(Camera.Parameters params, int num) {
        zte.com.cn.camera.features.CameraFeatures.setBurstModeSnapshotNum(params, num);
    }

    public static String getTouchAfAec(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getTouchAfAec(params);
    }

    public static String getISOValue(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getISOValue(params);
    }

    public static int getStreamSystemEnforcedType() {
        return SystemFeatures.getStreamSystemEnforcedType();
    }

    public static void setCameraMode(Camera.Parameters params, int mode) {
        zte.com.cn.camera.features.CameraFeatures.setCameraMode(params, mode);
    }

    public static int getNonZslMode() {
        return zte.com.cn.camera.features.CameraFeatures.getNonZslMode();
    }

    public static void setAEBracket(Camera.Parameters params, String s) {
        zte.com.cn.camera.features.CameraFeatures.setAEBracket(params, s);
    }

    /**
     * Forwards to CameraFeatures.setIso, whose name is spelled differently from this wrapper.
     */
    public static void setISO(Camera.Parameters params, String value) {
        zte.com.cn.camera.features.CameraFeatures.setIso(params, value);
    }

    public static void setRedeyeReductionMode(Camera.Parameters params, String value) {
        zte.com.cn.camera.features.CameraFeatures.setRedeyeReductionMode(params, value);
    }

    public static List<String> getSupportedAutoexposure(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getSupportedAutoexposure(params);
    }

    public static void setAutoExposure(Camera.Parameters params, String value) {
        zte.com.cn.camera.features.CameraFeatures.setAutoExposure(params, value);
    }

    public static void setSelectableZoneAf(Camera.Parameters params, String value) {
        zte.com.cn.camera.features.CameraFeatures.setSelectableZoneAf(params, value);
    }

    public static List<String> getSupportedFaceDetectionModes(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getSupportedFaceDetectionModes(params);
    }

    public static void setFaceDetectionMode(Camera.Parameters params, String value) {
        zte.com.cn.camera.features.CameraFeatures.setFaceDetectionMode(params, value);
    }

    public static void setSmileDetectionMode(Camera.Parameters params, String value) {
        zte.com.cn.camera.features.CameraFeatures.setSmileDetectionMode(params, value);
    }

    public static void setBlinkDetectionMode(Camera.Parameters params, String value) {
        zte.com.cn.camera.features.CameraFeatures.setBlinkDetectionMode(params, value);
    }

    /**
     * Starts at -1 and asks CameraFeatures only when the current AdapterTarget reports brightness
     * support. For example, on a target whose isSupportBrightness returns false, this returns -1
     * whatever params holds, so -1 marks the unsupported case.
     */
    public static int getMaxBrightness(Camera.Parameters params) {
        int brightness = -1;
        if (AdapterSingleton.getInstance().isSupportBrightness()){
            brightness = zte.com.cn.camera.features.CameraFeatures.getMaxBrightness(params);
        }
        return brightness;
    }

    /**
     * getBrightness and setBrightness are not gated. They reach CameraFeatures even when
     * getMaxBrightness has returned -1.
     */
    public static int getBrightness(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getBrightness(params);
    }

    public static void setBrightness(Camera.Parameters params, int brightness) {
        zte.com.cn.camera.features.CameraFeatures.setBrightness(params, brightness);
    }

    /**
     * Same gating as getMaxBrightness, keyed on isSupportSharpness: -1 means the target reports
     * sharpness unsupported, and CameraFeatures is not asked.
     */
    public static int getMaxSharpness(Camera.Parameters params) {
        int sharpness = -1;
        if (AdapterSingleton.getInstance().isSupportSharpness()){
            sharpness = zte.com.cn.camera.features.CameraFeatures.getMaxSharpness(params);
        }
        return sharpness;
    }

    public static int getSharpness(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getSharpness(params);
    }

    public static void setSharpness(Camera.Parameters params, int sharpness) {
        zte.com.cn.camera.features.CameraFeatures.setSharpness(params, sharpness);
    }

    /**
     * Unlike brightness and sharpness, the contrast and saturation maxima are not gated by the
     * target. Their value is whatever CameraFeatures returns.
     */
    public static int getMaxContrast(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getMaxContrast(params);
    }

    public static int getContrast(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getContrast(params);
    }

    public static void setContrast(Camera.Parameters params, int contrast) {
        zte.com.cn.camera.features.CameraFeatures.setContrast(params, contrast);
    }

    public static int getMaxSaturation(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getMaxSaturation(params);
    }

    public static int getSaturation(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getSaturation(params);
    }

    public static void setSaturation(Camera.Parameters params, int saturation) {
        zte.com.cn.camera.features.CameraFeatures.setSaturation(params, saturation);

    }

    /**
     * Comes from the active AdapterTarget rather than from CameraFeatures. Each device profile
     * shown returns 1.
     */
    public static int getMinImageMenuSettingValue() {
        return AdapterSingleton.getInstance().getMinImageMenuSettingValue();
    }

    public static void setDenoise(Camera.Parameters params, String s) {
        zte.com.cn.camera.features.CameraFeatures.setDenoise(params, s);
    }

    public static List<String> getSupportedTouchAfAec(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.getSupportedTouchAfAec(params);
    }

    public static void setTouchAfAec(Camera.Parameters params, String s) {
        zte.com.cn.camera.features.CameraFeatures.setTouchAfAec(params, s);
    }

    public static String getTouchAfAecOnName() {
        return zte.com.cn.camera.features.CameraFeatures.getTouchAfAecOnName();
    }

    /**
     * Smile and blink are read here from an untyped Object passed straight to CameraFeatures.
     * getSmileDegree and getBlinkDetected further down take a Camera.Face instead.
     */
    public static int getFaceSmile(Object obj) {
        return zte.com.cn.camera.features.CameraFeatures.getFaceSmile(obj);
    }

    public static int getFaceBlink(Object obj) {
        return zte.com.cn.camera.features.CameraFeatures.getFaceBlink(obj);
    }

    public static List<String> getSupportedSkinToneEnhancementModes(Camera.Parameters params) {
        List<String> supportedList = zte.com.cn.camera.features.CameraFeatures.getSupportedSkinToneEnhancementModes(params);
        CameraLog.v(TAG, "getSupportedSkinToneEnhancementModes, supportedList = "+ supportedList);
        return supportedList;
    }

    public static List<String> getSupportedHDRModes(Camera.Parameters params) {
        List<String> supportedList = zte.com.cn.camera.features.CameraFeatures.getSupportedHDRModes(params);
        CameraLog.v(TAG, "getSupportedHDRModes, supportedList = " + supportedList);
        return supportedList;
    }

    public static void setHDRMode(Camera.Parameters params, String hdr) {
        zte.com.cn.camera.features.CameraFeatures.setHDRMode(params, hdr);
    }

    /**
     * Logs the supported burst snapshot values at verbose level, then returns the same list
     * unchanged.
     */
    public static List<String> getSupportedBurstSnapshotNums(Camera.Parameters params) {
        List<String> list = zte.com.cn.camera.features.CameraFeatures.getSupportedBurstSnapshotNums(params);
        CameraLog.v(TAG, "getSupportedBurstSnapshotNums, supportedList = " + list);
        return list;
    }

    /**
     * Starting works on Camera.Parameters, while stopping takes the Camera object itself, so the
     * two calls need different arguments from the caller.
     */
    public static void startBurstModeSnapshot(Camera.Parameters params, int num) {
        zte.com.cn.camera.features.CameraFeatures.startBurstModeSnapshot(params, num);
    }

    public static void stopBurstModeSnapshot(Camera cameraDevice) {
        zte.com.cn.camera.features.CameraFeatures.stopBurstModeSnapshot(cameraDevice);
    }

    public static void setNvBurstMode(Camera.Parameters params, boolean nvburstmode) {
        zte.com.cn.camera.features.CameraFeatures.setNvBurstMode(params, nvburstmode);
    }

    public static boolean isNvShot2ShotMode(Camera.Parameters params) {
        return zte.com.cn.camera.features.CameraFeatures.isNvShot2ShotMode(params);
    }

    /**
     * Logs the requested number before forwarding it. This, together with the NSL setters below,
     * leaves a trace of every count sent to CameraFeatures.
     */
    public static void setBurstCount(Camera.Parameters params, int num) {
        CameraLog.v(TAG, "setBurstCount, num = " + num);
        zte.com.cn.camera.features.CameraFeatures.setBurstCount(params, num);
    }

    /**
     * Same log-then-forward pattern as setBurstCount, applied here to the NSL buffer count.
     */
    public static void setNSLNumBuffers(Camera.Parameters params, int num) {
        CameraLog.v(TAG, "setNSLNumBuffers, num = " + num);
        zte.com.cn.camera.features.CameraFeatures.setNSLNumBuffers(params, num);
    }

    public static void setNSLBurstCount(Camera.Parameters params, int num) {
        CameraLog.v(TAG, "setNSLBurstCount, num = " + num);
        zte.com.cn.camera.features.CameraFeatures.setNSLBurstCount(params, num);
    }

    public static int getSmileDegree(Camera.Face face) {
        return zte.com.cn.camera.features.CameraFeatures.getSmileDegree(face);
    }

    public static void setNSLSkipCount(Camera.Parameters params, int num) {
        CameraLog.v(TAG, "setNSLSkipCount, num = " + num);
        zte.com.cn.camera.features.CameraFeatures.setNSLSkipCount(params, num);
    }
    
    public static int getBlinkDetected(Camera.Face face) {
        return zte.com.cn.camera.features.CameraFeatures.getBlinkDetected(face);
    }

    public static void enableShutterSound(Camera cameraDevice, boolean enabled) {
        zte.com.cn.camera.features.CameraFeatures.enableShutterSound(cameraDevice, enabled);
    }

    /**
     * The callback type is the app's own zte.com.cn.camera.Camera.AutoFocusMoveCallback, not the
     * android.hardware.Camera interface.
     */
    public static void setAutoFocusMoveCallback(Camera cameraDevice, zte.com.cn.camera.Camera.AutoFocusMoveCallback cb) {
        zte.com.cn.camera.features.CameraFeatures.setAutoFocusMoveCallback(cameraDevice, cb);
    }
    
    /**
     * This method and the two detection-mode lookups below log their list at verbose level, then
     * return it unchanged.
     */
    public static List<String> getSupportedColorEffects(Camera.Parameters params) {
        List<String> supportedList = zte.com.cn.camera.features.CameraFeatures.getSupportedColorEffects(params);
        CameraLog.v(TAG, "getSupportedColorEffects, supportedList = " + supportedList);
        return supportedList;
    }
    
    public static List<String> getSupportedSmileDetectionModes(Camera.Parameters params) {
        List<String> supportedList = zte.com.cn.camera.features.CameraFeatures
                .getSupportedSmileDetectionModes(params);
        CameraLog.v(TAG, "getSupportedSmileDetectionModes, supportedList = " + supportedList);
        return supportedList;
    }
    
    public static List<String> getSupportedBlinkDetectionModes(Camera.Parameters params) {
        List<String> supportedList = zte.com.cn.camera.features.CameraFeatures
                .getSupportedBlinkDetectionModes(params);
        CameraLog.v(TAG, "getSupportedBlinkDetectionModes, supportedList = " + supportedList);
        return supportedList;
    }

    /**
     * Pause and resume act on the recorder through CameraFeatures.
     * isSupportPauseAndResumeRecording below reports whether both layers allow them.
     */
    public static void pauseRecording(MediaRecorder recorder) {
        zte.com.cn.camera.features.CameraFeatures.pauseRecording(recorder);
    }
    
    public static void resumeRecording(MediaRecorder recorder) {
        zte.com.cn.camera.features.CameraFeatures.resumeRecording(recorder);
    }

    /**
     * True only when both the active AdapterTarget and CameraFeatures agree. Because &&
     * short-circuits, CameraFeatures is not consulted when the target says no. Each device profile
     * shown answers true, which leaves the result to CameraFeatures.
     */
    public static boolean isSupportPauseAndResumeRecording() {
        return AdapterSingleton.getInstance().isSupportPauseAndResumeRecording() && zte.com.cn.camera.features.CameraFeatures.isSupportPauseAndResumeRecording();
    }

    public static void setStabilization(Camera.Parameters params, String value) {
        zte.com.cn.camera.features.CameraFeatures.setStabilization(params, value);
    }
}
