/*
 * Builds the camera settings tree from a preference resource and trims it to the capabilities of
 * the opened camera. getPreferenceGroup inflates the resource and calls initPreference.
 * initPreference looks up each known preference by key and, for those present, applies a support
 * list from Camera.Parameters or AdapterFeatures, or a builder from Filter. This goes through the
 * inherited helpers, which drop options or remove whole preferences. It ends by handing the same
 * group to a new CameraExtFilter built from the same arguments, so the extended settings are
 * filtered after the standard ones.
 */
package zte.com.cn.camera.filter;

import android.content.Context;
import android.hardware.Camera;

import zte.com.cn.camera.adapter.AdapterFeatures;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.preference.PreferenceInflater;

public class CameraOriginalFilter extends Filter implements ICameraOriginalFilter {
    /**
     * Hides the protected mParameters inherited from Filter; the constructor sets both to the same
     * object.
     */
    private final Camera.Parameters mParameters;
    /**
     * Static and separate from Filter.mContext; each new instance overwrites it for all instances,
     * and getPreferenceGroup inflates with it.
     */
    public static Context mContext;
    /**
     * Kept, together with mCameraInfo, only to construct the CameraExtFilter at the end of
     * initPreference.
     */
    private final int mCameraId;
    private final Camera.CameraInfo[] mCameraInfo;

    public CameraOriginalFilter(Context context, Camera.Parameters parameters, int cameraId,
            Camera.CameraInfo[] cameraInfos) {
        super(context, parameters, cameraId, cameraInfos);
        mContext = context;
        mParameters = parameters;
        mCameraId = cameraId;
        mCameraInfo = cameraInfos;
    }

    @Override
    public PreferenceGroup getPreferenceGroup(int preferenceRes) {
        PreferenceInflater inflater = new PreferenceInflater(mContext);
        PreferenceGroup group = (PreferenceGroup) inflater.inflate(preferenceRes);
        initPreference(group);
        return group;
    }

    /**
     * Every preference is optional: a key missing from the inflated resource yields null, and its
     * step below is skipped.
     */
    private void initPreference(PreferenceGroup preferenceGroup) {
        // video quality
        ListPreference videoQuality = preferenceGroup.findPreference("pref_video_quality_key");
        // PICTURE_SIZE
        ListPreference pictureSize = preferenceGroup.findPreference("pref_camera_picturesize_key");
        // WHITE_BALANCE
        ListPreference whiteBalance = preferenceGroup.findPreference("pref_camera_whitebalance_key");

        ListPreference touchPreference = preferenceGroup
                .findPreference("pref_camera_touchafaec_key");
        ListPreference sceneModePreference = preferenceGroup
                .findPreference("pref_camera_scenemode_key");
        ListPreference flashMode = preferenceGroup
                .findPreference("pref_camera_flashmode_key");
        ListPreference focusMode = preferenceGroup
                .findPreference("pref_camera_focusmode_key");
        ListPreference exposure = preferenceGroup
                .findPreference("pref_camera_exposure_key");
        IconListPreference cameraId = (IconListPreference) preferenceGroup
                .findPreference("pref_camera_id_key");

        // video flash mode
        ListPreference videoFlash = preferenceGroup
                .findPreference("pref_camera_video_flashmode_key");

        ListPreference iso = preferenceGroup.findPreference("pref_camera_iso_key");
        ListPreference lensShading = preferenceGroup
                .findPreference("pref_camera_lensshading_key");
        ListPreference mce = preferenceGroup
                .findPreference("pref_camera_mce_key");
        ListPreference histogram = preferenceGroup
                .findPreference("pref_camera_histogram_key");
        ListPreference skinToneEnhancement = preferenceGroup
                .findPreference("pref_camera_skinToneEnhancement_key");
        ListPreference antibanding = preferenceGroup
                .findPreference("pref_camera_antibanding_key");
        ListPreference aec = preferenceGroup.findPreference("pref_camera_autoexposure_key");
        ListPreference continuousAf = preferenceGroup
                .findPreference("pref_camera_continuousaf_key");
        ListPreference selectableZoneAf = preferenceGroup
                .findPreference("pref_camera_selectablezoneaf_key");
        ListPreference faceDetection = preferenceGroup
                .findPreference("pref_camera_facedetection_key");
        ListPreference hfrPref = preferenceGroup
                .findPreference("pref_camera_hfr_key");
        ListPreference redeyePref = preferenceGroup
                .findPreference("pref_camera_redeyereduction_key");
        ListPreference denoisePref = preferenceGroup
                .findPreference("pref_camera_denoise_key");
        ListPreference videoEffectPref = preferenceGroup
                .findPreference("pref_video_effect_key");

        ListPreference zslPref = preferenceGroup
                .findPreference("pref_camera_zsl_key");

        ListPreference videoSnapsize = preferenceGroup
                .findPreference("pref_camera_videosnapsize_key");

        ListPreference powerModePref = preferenceGroup
                .findPreference("pref_camera_powermode_key");

        if (videoQuality != null)
            filterUnsupportedOptions(preferenceGroup, videoQuality,
                    getSupportedVideoQuality());
        // Picture sizes pass through makeNewPictureSizeList, which may drop the 1280x720 entry.
        if (pictureSize != null)
            filterUnsupportedOptions(preferenceGroup, pictureSize,
                    makeNewPictureSizeList());

        if (whiteBalance != null)
            filterUnsupportedOptions(preferenceGroup, whiteBalance,
                    mParameters.getSupportedWhiteBalance());

        if (sceneModePreference != null)
            filterUnsupportedOptions(preferenceGroup, sceneModePreference,
                    mParameters.getSupportedSceneModes());

        if (flashMode != null)
            filterUnsupportedOptions(preferenceGroup, flashMode,
                    mParameters.getSupportedFlashModes());

        if (focusMode != null) {
            // Focus modes are filtered only when the camera reports zero focus areas; with one or
            // more focus areas, the inflated focus options stay as they are.
            if (mParameters.getMaxNumFocusAreas() == 0) {
                filterUnsupportedOptions(preferenceGroup, focusMode,
                        mParameters.getSupportedFocusModes());
            }
        }

        // Exposure entries are generated from the compensation range rather than filtered; a range
        // of 0 to 0 removes the preference.
        if (exposure != null)
            buildExposureCompensation(preferenceGroup, exposure);

        // Video flash uses the same support list as still flash.
        if (videoFlash != null)
            filterUnsupportedOptions(preferenceGroup, videoFlash,
                    mParameters.getSupportedFlashModes());

        // The camera switch is kept only when there are at least two cameras, and its entry values
        // become the ids of the first back and first front camera.
        if (cameraId != null)
            buildCameraId(preferenceGroup, cameraId);

        if (iso != null)
            filterUnsupportedOptions(preferenceGroup, iso,
                    AdapterFeatures.getSupportedISOValues(mParameters));

        if (histogram != null)
            filterUnsupportedOptions(preferenceGroup, histogram,
                    AdapterFeatures.getSupportedHistogramValues(mParameters));

        if (skinToneEnhancement != null)
            filterUnsupportedOptions(preferenceGroup, skinToneEnhancement,
                    AdapterFeatures.getSupportedSkinToneEnhancementModes(mParameters));

        if (antibanding != null)
            filterUnsupportedOptions(preferenceGroup, antibanding,
                    mParameters.getSupportedAntibanding());

        if (selectableZoneAf != null)
            filterUnsupportedOptions(preferenceGroup, selectableZoneAf,
                    AdapterFeatures.getSupportedSelectableZoneAf(mParameters));

        if (redeyePref != null)
            filterUnsupportedOptions(preferenceGroup, redeyePref,
                    AdapterFeatures.getSupportedRedeyeReductionModes(mParameters));

        if (denoisePref != null)
            filterUnsupportedOptions(preferenceGroup, denoisePref,
                    AdapterFeatures.getSupportedDenoiseModes(mParameters));

        if (videoEffectPref != null) {
            // The video effect list is filtered by EffectsRecorder support, then the stored value
            // is reset if it no longer matches an entry.
            initVideoEffect(preferenceGroup, videoEffectPref);
            resetIfInvalid(videoEffectPref);
        }

        if (hfrPref != null)
            filterUnsupportedOptions(preferenceGroup, hfrPref,
                    AdapterFeatures.getSupportedVideoHighFrameRateModes(mParameters));
        // Video snapshot sizes are only offered when power mode is supported
        if (videoSnapsize != null) {
            if (AdapterFeatures.isPowerModeSupported(mParameters)) {
                filterUnsupportedOptions(preferenceGroup, videoSnapsize,
                        Filter.sizeListToStringList(mParameters.getSupportedPictureSizes()));
            } else {
                // A null list makes filterUnsupportedOptions remove the snapshot-size preference.
                filterUnsupportedOptions(preferenceGroup, videoSnapsize, null);
            }
        }

        // Apply the extended options
        CameraExtFilter cameraExtFilter = new CameraExtFilter(mContext, mParameters, mCameraId, mCameraInfo);
        // Runs after all the standard filters, so the extended filters see the group with the
        // standard removals already applied.
        cameraExtFilter.supportExtParam(mContext, preferenceGroup);
    }
}
