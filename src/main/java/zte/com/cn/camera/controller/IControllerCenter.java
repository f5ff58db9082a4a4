/*
 * Declares the contract for a camera controller: reading and writing camera settings held in
 * SharedPreferences and ComboPreferences, upgrading stored preferences, building PreferenceGroup
 * trees from a Context, Camera.Parameters, a camera id and the CameraInfo array, and answering
 * picture-size, video-quality and zoom queries. Callers work through these signatures alone, so
 * any implementation can be swapped in without changing them.
 */
package zte.com.cn.camera.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.List;

import zte.com.cn.camera.preference.ComboPreferences;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.ui.PreviewFrameLayout;

public interface IControllerCenter {
	Object readEffectParameter(SharedPreferences pref);

	int readEffectType(SharedPreferences pref);

	int readExposure(ComboPreferences pref);

	int readPreferredCameraId(SharedPreferences pref);

	void upgradeGlobalPreferences(SharedPreferences prefs);

	void upgradeLocalPreferences(SharedPreferences pref);

	/**
	 * These three builders take the same Context, Parameters, camera id and CameraInfo array; the
	 * third also receives an Intent.
	 */
	PreferenceGroup loadCameraPreferences(Context context, Camera.Parameters parameters, int cameraId,
			Camera.CameraInfo[] cameraInfo);

	PreferenceGroup loadVideoCameraPreferences(Context context, Camera.Parameters parameters, int cameraId,
			Camera.CameraInfo[] cameraInfo);

	PreferenceGroup filterPreferenceScreenByIntent(Intent intent, Context context, Camera.Parameters parameters,
			int cameraId, Camera.CameraInfo[] cameraInfo);

	void setPreviewFrameLayout(PreviewFrameLayout previewFrame);

	void restorePreferences(Context context, ComboPreferences comboPrefs, Camera.Parameters parameters);

	String getDefaultVideoQuality(int cameraId, String[] videoQualityArray);

	int getVideoDurationInMillis(String quality);

	void removePreferenceFromScreen(PreferenceGroup group, String string);

	void initialCameraPictureSize(Context context, Camera.Parameters parameters);

	/**
	 * Takes the requested size as a string together with the supported Camera.Size list and the
	 * Parameters, and reports the outcome as a boolean.
	 */
	boolean setCameraPictureSize(String pictureSize, List<Camera.Size> supported, Camera.Parameters parameters,
			Context context);

	void writePreferredCameraId(SharedPreferences pref, int cameraId);

	boolean isSupportZoomCapture();

	boolean isSupportVideoZoom();
}
