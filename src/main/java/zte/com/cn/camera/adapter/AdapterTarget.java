/*
 * Supplies default answers about which camera features and option lists are available. Most
 * methods return fixed booleans, fixed values or null. The list getters first store a fixed array
 * in the shared CameraParamEntity and then return what that entity gives back, so each call also
 * overwrites that entity's list. Only isSupportFaceMenu inspects the live camera, through the
 * parameters CameraHolder returns. The class and most methods are not final, so a subclass can
 * replace any answer except isSupportFaceMenu.
 */
package zte.com.cn.camera.adapter;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import zte.com.cn.camera.CameraHolder;
import zte.com.cn.camera.entity.CameraParamEntity;

public class AdapterTarget {

	protected static final String[] COMPOSING_ARRAY = 
        { "on", "off"};
	
	protected static final String[] TONES_ARRAY = 
        { "tone1", "tone2", "tone3", "tone4"};
	
	protected static final String[] INTERNAL_ARRAY = 
        { "off", "30-6", "60-12", "90-18", "120-24"};
	
	protected static final String[] REVIEW_ARRAY = 
        { "0", "3", "5", "10", "9999" };
	
	protected static final String[] VIDEO_ENCODER_ARRAY = 
        { "m4v", "h263", "h264" };
	
	protected static final String[] AUDIO_ENCODER_ARRAY = 
        { "amrnb", "aac" };
	
    public boolean isSupportPhotoClear(Context context) {
        return false;
    }

    public boolean isSupportCinemaGraph(Context context) {
        return false;
    }
    
    public boolean isSupportMorphoPanorama(Context context) {
        return false;
    }
    
    public List<String> getSupportComposing(Context context) {
        // The set must come before the get, because the returned list is whatever
        // CameraParamEntity holds once this array is stored; getSupportTones and getSupportReview
        // follow the same order.
        CameraParamEntity.setmComposingList(COMPOSING_ARRAY);
        return CameraParamEntity.getmComposingList();
    }
    
    public List<String> getSupportTones(Context context) {
        CameraParamEntity.setmTonesList(TONES_ARRAY);
        return CameraParamEntity.getmTonesList();
    }
    
    /**
     * Returns null, not an empty list, so callers must test for null; getSupportedVideoEncoder and
     * getSupportedAudioEncoder do the same.
     */
    public List<String> getSupportIntervalMode(Context context) {
        return null;
    }
    
    public boolean isSupportTimingMode(Context context) {
        return true;
    }
    
    public boolean isSupportPanorame(Context context) {
        return true;
    }

    public boolean isSupportAntiShake(Context context) {
        return false;
    }

    public boolean isSupportRapid(Context context) {
        return false;
    }
    
    public List<String> getSupportReview(Context context) {
        CameraParamEntity.setmReviewList(REVIEW_ARRAY);
        return CameraParamEntity.getmReviewList();
    }
    
    public boolean isSupportStorePath(Context context) {
        return false;
    }

    public boolean isSupportSharpness() {
        return true;
    }

    /**
     * Final, so subclasses cannot change it. The result is true when either blink detection or
     * red-eye reduction modes come back as a non-null, non-empty list for the current camera
     * parameters; for example, an empty blink list with one red-eye mode still gives true.
     */
    public final boolean isSupportFaceMenu(Context context) {
        Camera.Parameters p = CameraHolder.getCameraParameters();
        List<String> support_blinkDetect = 
        		AdapterFeatures.getSupportedBlinkDetectionModes(p);
        
        List<String> support_redeyeDetect = 
        		AdapterFeatures.getSupportedRedeyeReductionModes(p);
        
        return (support_blinkDetect != null && support_blinkDetect.size() > 0)
                || (support_redeyeDetect != null && support_redeyeDetect
                        .size() > 0);
    }

    public boolean isSupportAntiBanding(Context context) {
        return false;
    }

    public List<String> getSupportedVideoEncoder(Context context) {
        return null;
    }

    public List<String> getSupportedAudioEncoder(Context context) {
        return null;
    }

    public boolean isSupportBrightness() {
        return true;
    }

    public int getMinImageMenuSettingValue() {
        return 0;
    }

    public long getMMSMaxSize() {
        // Evaluates to 302080 (295 * 1024); the int product fits easily before it is widened to
        // long.
        return 295 * 1024;
    }

    public boolean isNeedRestartPreviewForBurstMode() {
        return true;
    }

    public boolean isSupportCameraGuide() {
        return false;
    }

    public boolean isSupportPauseAndResumeRecording() {
        return false;
    }

    public boolean isSupportAlgorithmicStabilization() {
        return false;
    }
    
    public boolean isSupportTimeLapse(Context context) {
        return true;
    }

    public boolean isNeedSpecifiedCamcorderPreviewSize() {
        return false;
    }
    
    public boolean isNeedDownFilterPreviewSize(Context context) {
        return false;
    }
    
    public boolean isSupportImageProgressText() {
        return false;
    }

	/**
	 * A further picture size as a width x height string. The default is null.
	 */
	public String getOtherPictureSize() {		
		return null;
	}
	
}
