/*
 * String keys that identify camera and video settings. ThirdLevelSettingPopup compares them with
 * ListPreference.getKey() using equals, which is case-sensitive, to pick each row's layout, to
 * choose which rows hide the stored image or face popup, and to decide when a tap plays a shutter
 * tone. Changing a key's text therefore changes which preferences match it. All constants are
 * compile-time strings.
 */
package zte.com.cn.camera.util;

public class CameraParameterKeyConstant {

    public static final String KEY_CAMERA_MODE = "pref_camera_mode_key";

    public static final String KEY_VIDEO_QUALITY = "pref_video_quality_key";

    public static final String KEY_VIDEO_TIME_LAPSE_FRAME_INTERVAL = "pref_video_time_lapse_frame_interval_key";

    public static final String KEY_DENOISE = "pref_camera_denoise_key";

    public static final String KEY_HISTOGRAM = "pref_camera_histogram_key";

    public static final String KEY_COMPOSITION_LINE = "pref_camera_compositionline_key";

    /**
     * These per-mode keys are separate strings from the CameraConstant SNAP_MODE values such as
     * "normal", so the two sets never compare equal.
     */
    public static final String KEY_SNAPMODE_NORMAL = "pref_camera_snapmode_normal_key";

    public static final String KEY_SNAPMODE_SMILE = "pref_camera_snapmode_smile_key";

    public static final String KEY_SNAPMODE_PANORAMA = "pref_camera_snapmode_panorama_key";

    public static final String KEY_SNAPMODE_TIMING = "pref_camera_snapmode_timing_key";

    public static final String KEY_SNAPMODE_HDR = "pref_camera_snapmode_hdr_key";

    public static final String KEY_SNAPMODE_RAPID = "pref_camera_snapmode_rapid_key";

    public static final String KEY_POWER_MODE = "pref_camera_powermode_key";

    /**
     * Unlike its neighbours this is a setting value, "custom", not a preference key.
     */
    public static final String DEFAULT_VIDEO_QUALITY_VALUE = "custom";

    public static final String KEY_FLASH_MODE = "pref_camera_flashmode_key";

    public static final String KEY_CAMERA_ID = "pref_camera_id_key";

    public static final String KEY_STORE_PATH = "pref_camera_storepath_key";

    public static final String KEY_PICTURE_SIZE = "pref_camera_picturesize_key";

    public static final String KEY_VIDEO_DURATION = "pref_camera_video_duration_key";

    public static final String KEY_VIDEO_EFFECT = "pref_video_effect_key";

    public static final String KEY_VIDEO_SNAPSHOT_SIZE = "pref_camera_videosnapsize_key";

    public static final String KEY_VIDEO_ENCODER = "pref_camera_videoencoder_key";

    public static final String KEY_VIDEO_HIGH_FRAME_RATE = "pref_camera_hfr_key";

    public static final String KEY_WHITE_BALANCE = "pref_camera_whitebalance_key";

    public static final String KEY_AUDIO_ENCODER = "pref_camera_audioencoder_key";

    public static final String KEY_SCENE_MODE = "pref_camera_scenemode_key";

    public static final String KEY_PICTURE_FORMAT = "pref_camera_pictureformat_key";

    public static final String KEY_CAMERA_FIRST_USE_HINT_SHOWN = "pref_camera_first_use_hint_shown_key";

    public static final String KEY_VIDEO_FIRST_USE_HINT_SHOWN = "pref_video_first_use_hint_shown_key";

    public static final String KEY_SETTING_IMAGE = "pref_camera_image_key";

    /**
     * The only key here without the "_key" suffix, so code that builds or matches keys by that
     * suffix would miss it.
     */
    public static final String KEY_VIDEO_STABILIZATION = "pref_video_stabilization";

    public static final String KEY_COLOR_EFFECT = "pref_camera_filters_key";

    public static final String KEY_ISO = "pref_camera_iso_key";

    /**
     * One of five keys, with brightness, exposure, saturation and contrast, that
     * ThirdLevelSettingPopup shows as a progress row and treats as an image row.
     */
    public static final String KEY_SHARPNESS = "pref_camera_sharpness_key";

    public static final String KEY_JPEG_QUALITY = "pref_camera_jpegquality_key";

    public static final String KEY_FOCUS_MODE = "pref_camera_focusmode_key";

    public static final String KEY_CONTINUOUS_AF = "pref_camera_continuousaf_key";

    public static final String KEY_ANTIBANDING = "pref_camera_antibanding_key";

    public static final String KEY_SELECTABLE_ZONE_AF = "pref_camera_selectablezoneaf_key";

    /**
     * With KEY_BLINK_DETECTION and KEY_REDEYE_REDUCTION, this gets a switch row in
     * ThirdLevelSettingPopup and hides the stored popup when bound.
     */
    public static final String KEY_FACE_DETECTION = "pref_camera_facedetection_key";

    public static final String KEY_SETTING_FACE = "pref_camera_face_key";

    public static final String KEY_REDEYE_REDUCTION = "pref_camera_redeyereduction_key";

    public static final String KEY_SNAPSHOT_MODE = "pref_snapshot_mode_key";

    public static final String KEY_BLINK_DETECTION = "pref_camera_blinkdetection_key";

    public static final String KEY_SCENE_DETECT = "pref_camera_scenedetect_key";

    public static final String KEY_RECORD_LOCATION = "pref_camera_recordlocation_key";

    public static final String KEY_AUTOEXPOSURE = "pref_camera_autoexposure_key";

    public static final String KEY_EXPOSURE = "pref_camera_exposure_key";

    public static final String KEY_BRIGHTNESS = "pref_camera_brightness_key";

    public static final String KEY_SATURATION = "pref_camera_saturation_key";

    public static final String KEY_CONTRAST = "pref_camera_contrast_key";

    /**
     * The only key for which a tap in ThirdLevelSettingPopup plays a sound; its values tone1 to
     * tone4 choose the file.
     */
    public static final String KEY_SHUTTER_TONES = "pref_camera_shuttertones_key";

    public static final String KEY_INTERVAL_MODE = "pref_camera_intervalmode_key";

    /**
     * Contains capital letters, and since matching uses equals, a lower-case spelling would not
     * match it.
     */
    public static final String KEY_SKIN_TONE_ENHANCEMENT = "pref_camera_skinToneEnhancement_key";

	public static final String KEY_MEMORY_COLOR_ENHANCEMENT = "pref_camera_mce_key";

    public static final String KEY_SKIN_TONE_ENHANCEMENT_FACTOR = "pref_camera_skinToneEnhancement_factor_key";

    public static final String KEY_LOCAL_VERSION = "pref_local_version_key";

    public static final String KEY_VERSION = "pref_version_key";

    public static final String KEY_LENSSHADING = "pref_camera_lensshading_key";

    public static final String KEY_STABILIZATION = "pref_camera_stabilization_key";

    public static final String KEY_VIDEOCAMERA_FLASH_MODE = "pref_camera_video_flashmode_key";

    public static final String KEY_CAMERA_REVIEW_TIME = "pref_camera_review_time_key";

    public static final String KEY_ZSL = "pref_camera_zsl_key";

    /* tap to focus */
    public static final String KEY_TOUCH_AF_AEC = "pref_camera_touchafaec_key";

    public static final String KEY_TAP_TO_FOCUS_PROMPT_SHOWN = "pref_tap_to_focus_prompt_shown_key";

    /**
     * A separate string from every per-mode snapmode key above; none of them extends it.
     */
    public static final String KEY_SNAPMODE = "pref_camera_snapmode_key";

    public static final String KEY_SNAPMODE_BURST = "pref_camera_snapmode_burst_key";

    public static final String KEY_SNAPMODE_ANTISHAKE = "pref_camera_snapmode_antishake_key";
}
