/*
 * Facade that forwards camera and video settings work to ControllerImpl's static methods, to
 * CameraOriginalFilter and to AdapterApiHelper. Preference groups are built by filtering the
 * camera_preferences or video_preferences XML against the given Camera.Parameters, camera id and
 * camera info. filterPreferenceScreenByIntent then removes the quality and duration entries that
 * the caller's intent already fixes. The only state is the static mControllerCenter. The
 * constructor stores every new instance there, and getInstance creates one only when none exists
 * yet.
 */
package zte.com.cn.camera.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.List;

import zte.com.cn.camera.R;
import zte.com.cn.camera.adapter.AdapterApiHelper;
import zte.com.cn.camera.filter.CameraOriginalFilter;
import zte.com.cn.camera.preference.ComboPreferences;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.ui.PreviewFrameLayout;
import zte.com.cn.camera.util.CameraParameterKeyConstant;

/**
 * UI元素控制器Controller的外观类，是视图View的业务逻辑核心.
 */
public class ControllerCenter implements IControllerCenter{
	/**
	 * mControllerCenter是该单例实现的唯一实例.
	 */
	private static ControllerCenter mControllerCenter;
	
	/**
	 * 构造函数.
	 */
	public ControllerCenter(){
		// Every construction replaces the stored instance, so getInstance returns the most
		// recently built object.
		mControllerCenter = this;
	}
	/** 
	 * 获得ControllerCenter的唯一实例.
	 * 
	 * @return 返回一个ControllerCenter的实例
	 */
	public static ControllerCenter getInstance(){
		// Created lazily on the first call if no constructor has run yet.
		if (mControllerCenter == null){
			mControllerCenter = new ControllerCenter();
		}
		return mControllerCenter;
	}
	
	/**
	 * 定义了读取相机xml参数的接口.
	 * 
	 * @param context 调用方需要提供activity的context用于生成控件
	 * @param parameters 相机性能的参数集，结合xml里的内容，会有选择的生成布局
	 * @param curCameraId 前置后置摄像头的编号
	 * @param cameraInfo 完整的相机信息
	 * 
	 * @return xml定义下的组织方式
	 */
	public PreferenceGroup loadCameraPreferences(
			Context context,
			Camera.Parameters parameters,
			int curCameraId,
			Camera.CameraInfo[] cameraInfo) {
		
		// A new CameraOriginalFilter is built on each call; nothing is cached between calls.
		return new CameraOriginalFilter(context, parameters, curCameraId, cameraInfo)
				.getPreferenceGroup(R.xml.camera_preferences);
	}

	@Override
	public void initialCameraPictureSize(Context context, 
			Camera.Parameters parameters) {
		
		ControllerImpl.initialCameraPictureSize(context, parameters);
	}

    @Override
    public void removePreferenceFromScreen(PreferenceGroup preferenceGroup, String itemCode) {
    	// Removes the entry keyed by itemCode from the given group.
    	ControllerImpl.removePreference(preferenceGroup, itemCode);
    }

    public void restorePreferences(Context context, ComboPreferences settingPrefences, Camera.Parameters parameters) {
    	ControllerImpl.restorePreferences(context, settingPrefences, parameters);
    }

    public void upgradeLocalPreferences(SharedPreferences localPreferences) {
    	ControllerImpl.upgradeLocalPreferences(localPreferences);
    }

	@Override
	public void upgradeGlobalPreferences(final SharedPreferences globalPreferences) {
		ControllerImpl.upgradeGlobalPreferences(globalPreferences);
	}
	
	@Override
	public int readPreferredCameraId(SharedPreferences preferences) {
		return ControllerImpl.readPreferredCameraId(preferences);
	}
	
	@Override
	public void writePreferredCameraId(SharedPreferences preferences, int cameraId) {
		ControllerImpl.writePreferredCameraId(preferences, cameraId);
	}

	@Override
	public Object readEffectParameter(SharedPreferences preferences) {
		return ControllerImpl.readEffectParameter(preferences);
	}
		
	@Override
	public int readEffectType(SharedPreferences preferences) {
		return ControllerImpl.readEffectType(preferences);
	}
	
    public int readExposure(ComboPreferences comboPreferences) {
        return ControllerImpl.readExposure(comboPreferences);
    }

    public String getDefaultVideoQuality(int cameraId, String[] defaultQuality) {
    	return ControllerImpl.getDefaultVideoQuality(cameraId, defaultQuality);
    }
    
    public int getVideoDurationInMillis(String quality) {
        return ControllerImpl.getVideoDurationInMillis(quality);
    }  
    
    /**
     * Choose a picture size from all candidates
     */
    public boolean setCameraPictureSize(String override, 
    		final List<Camera.Size> supportedSizes, 
    		Camera.Parameters parameters, 
    		Context context) {
    	// Returns ControllerImpl's result unchanged; this class adds no logic of its own.
    	return ControllerImpl.setCameraPictureSize(
    			override, 
    			supportedSizes, 
    			parameters, 
    			context);
    }

	@Override
	public PreferenceGroup loadVideoCameraPreferences(Context context, 
			Camera.Parameters parameters,
			int currentCameraId, 
			Camera.CameraInfo[] cameraInfo) {		
		// Same as loadCameraPreferences but built from R.xml.video_preferences.
		return new CameraOriginalFilter(context, parameters, currentCameraId, cameraInfo)
			.getPreferenceGroup(R.xml.video_preferences);
   }

	@Override
	public PreferenceGroup filterPreferenceScreenByIntent(Intent intent,
			Context context, Camera.Parameters parameters,
			int currentCameraId, Camera.CameraInfo[] cameraInfo) {
		
		// Starts from the full video group and then drops entries the caller already fixed.
		PreferenceGroup preferenceScreen = loadVideoCameraPreferences(
				context, 
				parameters, 
				currentCameraId, 
				cameraInfo);

		// Filter out options those have been set in caller's intent
		// as follows:
		if (intent.hasExtra("android.intent.extra.videoQuality")) {
			// Example: an intent carrying only the videoQuality extra loses
			// "pref_video_quality_key" but keeps the duration entry.
			getInstance().removePreferenceFromScreen(
					preferenceScreen, 
					"pref_video_quality_key");
		}
		if (intent.hasExtra("android.intent.extra.durationLimit")) {
			// The durationLimit extra removes the entry keyed by KEY_VIDEO_DURATION.
			getInstance().removePreferenceFromScreen(
					preferenceScreen, 
					CameraParameterKeyConstant.KEY_VIDEO_DURATION);
		}

		return preferenceScreen;
	}


	@Override
	public void setPreviewFrameLayout(PreviewFrameLayout cameraLayout) {
		ControllerImpl.setPreviewFrameLayout(cameraLayout);
	}
	
	@Override
	public boolean isSupportZoomCapture() {
		// Both capability checks are answered by AdapterApiHelper, not by the camera parameters.
		return AdapterApiHelper.isSupportZoomCapture();
	}
	
	@Override
	public boolean isSupportVideoZoom() {
		return AdapterApiHelper.isSupportVideoZoom();
	}
}
