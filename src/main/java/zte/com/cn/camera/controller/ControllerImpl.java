package zte.com.cn.camera.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;

import java.lang.ref.WeakReference;
import java.util.List;

import zte.com.cn.camera.EffectsRecorder;
import zte.com.cn.camera.R;
import zte.com.cn.camera.entity.CameraEntity;
import zte.com.cn.camera.filter.Filter;
import zte.com.cn.camera.preference.ComboPreferences;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.ui.PreviewFrameLayout;
import zte.com.cn.camera.util.CameraConstant;
import zte.com.cn.camera.util.CameraParameterKeyConstant;

/**
 * The work behind ControllerCenter: reading, writing and restoring stored settings and applying
 * the picture size. Everything is static; ControllerCenter is the only caller.
 */
class ControllerImpl {
    /**
     * Video effect values are "goofy_face/<variant number>" or "backdropper/<background uri>".
     */
    private static final String EFFECT_NONE_VALUE = "none";
    private static final String EFFECT_GOOFY_FACE_PREFIX = "goofy_face";
    private static final String EFFECT_BACKDROPPER_PREFIX = "backdropper";
    private static final char EFFECT_PARAMETER_SEPARATOR = '/';

    /**
     * Video duration values other than "mms" and "youtube" are minutes, e.g. "10min".
     */
    private static final String MINUTES_SUFFIX = "min";

    private static final String DEFAULT_CAMERA_ID = "0";

    // Weak, so a finished screen's views are not kept alive.
    private static WeakReference<PreviewFrameLayout> sPreviewFrameLayout;

    /**
     * When no picture size is stored for the current camera, stores and applies the first size of
     * the screen's list (largest first) that the camera supports.
     */
    static void initialCameraPictureSize(Context context, Camera.Parameters parameters) {
        ComboPreferences preferences = new ComboPreferences(context);
        if (preferences.getString(CameraParameterKeyConstant.KEY_PICTURE_SIZE, null) != null) {
            return;
        }
        List<Camera.Size> supported = parameters.getSupportedPictureSizes();
        String[] candidates = context.getResources().getStringArray(
                R.array.pref_camera_picturesize_entryvalues);
        for (String candidate : candidates) {
            if (setCameraPictureSize(candidate, supported, parameters, context)) {
                preferences.edit().putString(CameraParameterKeyConstant.KEY_PICTURE_SIZE, candidate)
                        .apply();
                return;
            }
        }
    }

    static void removePreference(PreferenceGroup group, String key) {
        Filter.removePreference(group, key);
    }

    /**
     * Restores every setting to its default: the global store and each camera's store are
     * emptied and stamped with the current versions. The camera in use stays selected, and the
     * current camera gets its default picture size again.
     */
    static void restorePreferences(Context context, ComboPreferences preferences,
            Camera.Parameters parameters) {
        int cameraId = readPreferredCameraId(preferences);
        SharedPreferences global = preferences.getGlobal();
        global.edit().clear().apply();
        upgradeGlobalPreferences(global);
        int count = Math.max(Camera.getNumberOfCameras(), CameraEntity.getCameraId() + 1);
        for (int i = 0; i < count; i++) {
            SharedPreferences local = preferences.getLocal(i);
            local.edit().clear().apply();
            upgradeLocalPreferences(local);
        }
        writePreferredCameraId(preferences, cameraId);
        initialCameraPictureSize(context, parameters);
    }

    static void upgradeLocalPreferences(SharedPreferences localPreferences) {
        if (localPreferences instanceof ComboPreferences) {
            localPreferences = ((ComboPreferences) localPreferences).getLocal(CameraEntity.getCameraId());
        }
        upgrade(localPreferences, CameraParameterKeyConstant.KEY_LOCAL_VERSION,
                CameraConstant.CURRENT_LOCAL_VERSION, true);
    }

    static void upgradeGlobalPreferences(SharedPreferences globalPreferences) {
        if (globalPreferences instanceof ComboPreferences) {
            globalPreferences = ((ComboPreferences) globalPreferences).getGlobal();
        }
        upgrade(globalPreferences, CameraParameterKeyConstant.KEY_VERSION,
                CameraConstant.CURRENT_VERSION, false);
    }

    /**
     * A store stamped with another version is brought to the current layout and stamped: from an
     * older version it loses the keys that now belong to the other store (global or per camera),
     * from a newer one, whose layout is unknown, it loses everything.
     */
    private static void upgrade(SharedPreferences preferences, String versionKey, int current,
            boolean local) {
        int version;
        try {
            version = preferences.getInt(versionKey, 0);
        } catch (ClassCastException e) {
            version = 0;
        }
        if (version == current) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (version > current) {
            editor.clear();
        } else {
            for (String key : preferences.getAll().keySet()) {
                if (ComboPreferences.isLocalKey(key) != local) {
                    editor.remove(key);
                }
            }
        }
        editor.putInt(versionKey, current);
        editor.apply();
    }

    /**
     * The camera id chosen on the screen; 0 (the first camera) when none is stored.
     */
    static int readPreferredCameraId(SharedPreferences preferences) {
        String id = preferences.getString(CameraParameterKeyConstant.KEY_CAMERA_ID, DEFAULT_CAMERA_ID);
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Stored as the id string, the form of the camera id entry values.
     */
    static void writePreferredCameraId(SharedPreferences preferences, int cameraId) {
        preferences.edit().putString(CameraParameterKeyConstant.KEY_CAMERA_ID,
                Integer.toString(cameraId)).apply();
    }

    /**
     * The variant number (Integer) for a face effect, the background uri (String) for a
     * backdrop, null otherwise.
     */
    static Object readEffectParameter(SharedPreferences preferences) {
        String value = readEffect(preferences);
        int separator = value.indexOf(EFFECT_PARAMETER_SEPARATOR);
        if (separator < 0) {
            return null;
        }
        String parameter = value.substring(separator + 1);
        if (value.startsWith(EFFECT_GOOFY_FACE_PREFIX)) {
            try {
                return Integer.valueOf(parameter);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (value.startsWith(EFFECT_BACKDROPPER_PREFIX)) {
            return parameter;
        }
        return null;
    }

    /**
     * EffectsRecorder.EFFECT_GOOFY_FACE or EFFECT_BACKDROPPER for a stored effect the device can
     * run, EFFECT_NONE otherwise.
     */
    static int readEffectType(SharedPreferences preferences) {
        String value = readEffect(preferences);
        int type = EffectsRecorder.EFFECT_NONE;
        if (value.startsWith(EFFECT_GOOFY_FACE_PREFIX)) {
            type = EffectsRecorder.EFFECT_GOOFY_FACE;
        } else if (value.startsWith(EFFECT_BACKDROPPER_PREFIX)) {
            type = EffectsRecorder.EFFECT_BACKDROPPER;
        }
        return EffectsRecorder.isEffectSupported(type) ? type : EffectsRecorder.EFFECT_NONE;
    }

    private static String readEffect(SharedPreferences preferences) {
        return preferences.getString(CameraParameterKeyConstant.KEY_VIDEO_EFFECT, EFFECT_NONE_VALUE);
    }

    /**
     * The exposure compensation index; CameraConstant.EXPOSURE_DEFAULT_VALUE when none is stored.
     */
    static int readExposure(ComboPreferences preferences) {
        String value = preferences.getString(CameraParameterKeyConstant.KEY_EXPOSURE,
                CameraConstant.EXPOSURE_DEFAULT_VALUE);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Integer.parseInt(CameraConstant.EXPOSURE_DEFAULT_VALUE);
        }
    }

    /**
     * The first of the given qualities (CamcorderProfile ids as decimal strings) the camera has a
     * profile for; QUALITY_HIGH, which every camera has, when none matches.
     */
    static String getDefaultVideoQuality(int cameraId, String[] defaultQuality) {
        if (defaultQuality != null) {
            for (String quality : defaultQuality) {
                try {
                    if (CamcorderProfile.hasProfile(cameraId, Integer.parseInt(quality))) {
                        return quality;
                    }
                } catch (NumberFormatException e) {
                    // not a profile id: try the next one
                }
            }
        }
        return Integer.toString(CamcorderProfile.QUALITY_HIGH);
    }

    /**
     * The recording limit for a video duration value: "mms" and "youtube" have their fixed
     * limits, "<n>min" is n minutes, anything else (e.g. "high") is no limit (0).
     */
    static int getVideoDurationInMillis(String quality) {
        if (CameraConstant.VIDEO_QUALITY_MMS.equals(quality)) {
            return CameraConstant.MMS_VIDEO_DURATION * 1000;
        }
        if (CameraConstant.VIDEO_QUALITY_YOUTUBE.equals(quality)) {
            return CameraConstant.YOUTUBE_VIDEO_DURATION * 1000;
        }
        if (quality != null && quality.endsWith(MINUTES_SUFFIX)) {
            try {
                int minutes = Integer.parseInt(
                        quality.substring(0, quality.length() - MINUTES_SUFFIX.length()));
                return minutes * 60 * 1000;
            } catch (NumberFormatException e) {
                // not a number of minutes: no limit
            }
        }
        return CameraConstant.DEFAULT_VIDEO_DURATION * 1000;
    }

    /**
     * Applies the "WxH" size when the camera supports it. Returns false, leaving the parameters
     * unchanged, for a null, malformed or unsupported size.
     */
    static boolean setCameraPictureSize(String override, List<Camera.Size> supportedSizes,
            Camera.Parameters parameters, Context context) {
        if (override == null || supportedSizes == null) {
            return false;
        }
        int x = override.indexOf('x');
        if (x < 0) {
            return false;
        }
        int width;
        int height;
        try {
            width = Integer.parseInt(override.substring(0, x));
            height = Integer.parseInt(override.substring(x + 1));
        } catch (NumberFormatException e) {
            return false;
        }
        for (Camera.Size size : supportedSizes) {
            if (size.width == width && size.height == height) {
                parameters.setPictureSize(width, height);
                return true;
            }
        }
        return false;
    }

    /**
     * Remembers the preview frame; PreviewFrameLayout reports itself on every measure.
     */
    static void setPreviewFrameLayout(PreviewFrameLayout previewFrameLayout) {
        sPreviewFrameLayout = new WeakReference<PreviewFrameLayout>(previewFrameLayout);
    }
}
