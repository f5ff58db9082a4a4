/*
 * Narrows the extended camera settings in an inflated PreferenceGroup to what the device supports.
 * Each filter method looks up one preference by key and, if it is present, passes it to the
 * inherited filterUnsupportedOptions with a support list. That list comes from AdapterSingleton,
 * from AdapterFeatures applied to the camera parameters, or from the fixed front-camera list.
 * filterUnsupportedOptions then drops unsupported options or removes the whole preference.
 * supportExtParam is the entry point: it runs the single-preference filters and then builds and
 * applies the snap-mode list. The Context arguments are never read; the static Context stored by
 * the Filter constructor is used instead.
 */
package zte.com.cn.camera.filter;

import android.content.Context;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.camera.adapter.AdapterFeatures;
import zte.com.cn.camera.adapter.AdapterSingleton;
import zte.com.cn.camera.entity.CameraEntity;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.preference.PreferenceGroup;

/**
 * Holds no state of its own. mParameters and mContext come from Filter, and mContext is static, so
 * the most recently constructed Filter decides which context the AdapterSingleton queries receive.
 */
public class CameraExtFilter extends Filter implements ICameraExtFilter {

    public CameraExtFilter(Context context, Camera.Parameters parameters, int cameraId,
            Camera.CameraInfo[] cameraInfos) {
        super(context, parameters, cameraId, cameraInfos);
    }

    @Override
    public void filterIntervalMode(Context context, PreferenceGroup preferenceGroup) {
        ListPreference interval = preferenceGroup
                .findPreference("pref_camera_intervalmode_key");
        // A null lookup means the inflated resource has no such setting, so nothing is changed;
        // the same guard is used by every filter below.
        if (interval != null) {
            // A null list, or a list with one or no entries, removes the interval setting
            // altogether rather than leaving a single choice.
            filterUnsupportedOptions(preferenceGroup, interval, AdapterSingleton.getInstance()
                    .getSupportIntervalMode(mContext));
        }
    }

    @Override
    public void filterTones(Context context, PreferenceGroup preferenceGroup) {
        ListPreference tones = preferenceGroup
                .findPreference("pref_camera_shuttertones_key");
        if (tones != null) {
            filterUnsupportedOptions(preferenceGroup, tones, AdapterSingleton.getInstance()
                    .getSupportTones(mContext));
        }
    }

    @Override
    public void filterComposing(Context context, PreferenceGroup preferenceGroup) {
        ListPreference composing = preferenceGroup
                .findPreference("pref_camera_compositionline_key");
        if (composing != null) {
            filterUnsupportedOptions(preferenceGroup, composing, AdapterSingleton.getInstance()
                    .getSupportComposing(mContext));
        }
    }

    @Override
    public void filterPref(Context context, PreferenceGroup preferenceGroup) {
        // The front/back decision reads the static id in CameraEntity, not the camera id given to
        // the constructor.
        ListPreference filterPref = preferenceGroup.findPreference("pref_camera_filters_key");

        if (filterPref != null) {
            // Camera id 1 is the front camera, which offers its own set of filters
            if (1 == CameraEntity.getCameraId()) {
                // The front-camera list is fixed and does not consult mParameters; any other
                // camera id gets the color effects reported by AdapterFeatures.
                filterUnsupportedOptions(preferenceGroup, filterPref, makeFrontFaceFilter());
            } else {
                filterUnsupportedOptions(preferenceGroup, filterPref,
                        AdapterFeatures.getSupportedColorEffects(mParameters));
            }
        }
    }

    /**
     * Builds a fresh five-entry list on each call, with Camera.Parameters.EFFECT_NONE first,
     * followed by the four named front effects.
     */
    private List<String> makeFrontFaceFilter() {
        List<String> frontList = new ArrayList<String>();
        frontList.add(Camera.Parameters.EFFECT_NONE);
        frontList.add("moza");
        frontList.add("balloon");
        frontList.add("pretty");
        frontList.add("mona");
        return frontList;
    }

    @Override
    public boolean isSupportHDR(Context context, PreferenceGroup preferenceGroup) {
        // A mode counts as supported only when two or more values are reported; null or a single
        // value gives false. The smile and burst checks below use the same rule.
        List<String> supported = AdapterFeatures.getSupportedHDRModes(mParameters);
        if (supported == null || supported.size() <= 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isSupportSmileMode(Context context, PreferenceGroup preferenceGroup) {
        List<String> supported = AdapterFeatures.getSupportedSmileDetectionModes(mParameters);
        if (supported == null || supported.size() <= 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isSupportBurstMode(Context context, PreferenceGroup preferenceGroup) {
        List<String> supported = AdapterFeatures.getSupportedBurstSnapshotNums(mParameters);
        if (supported == null || supported.size() <= 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void filterReviewTime(Context context, PreferenceGroup preferenceGroup) {
        ListPreference review = preferenceGroup
                .findPreference("pref_camera_review_time_key");
        if (review != null) {
            filterUnsupportedOptions(preferenceGroup, review, AdapterSingleton.getInstance()
                    .getSupportReview(mContext));
        }
    }

    /**
     * Runs the ten single-preference filters in this fixed order, then the snap-mode filter; each
     * step works on whatever the earlier steps left in the group.
     */
    @Override
    public void supportExtParam(Context context, PreferenceGroup preferenceGroup) {
        filterTones(context, preferenceGroup);
        filterComposing(context, preferenceGroup);
        filterPref(context, preferenceGroup);
        filterIntervalMode(context, preferenceGroup);
        filterReviewTime(context, preferenceGroup);
        blinkDetectPref(context, preferenceGroup);
        redeyeReductionPref(context, preferenceGroup);
        filterVideoEncoder(context, preferenceGroup);
        filterAudioEncoder(context, preferenceGroup);
        filterTimeLapse(context, preferenceGroup);

        // The snap-mode list is built before the lookup, so its support checks run even when the
        // group has no snap-mode preference.
        List<String> supported = getSupportSnapModeList(context, preferenceGroup);
        // The cast requires the preference under this key, when present, to be an
        // IconListPreference; any other type would throw ClassCastException.
        IconListPreference snapMode = (IconListPreference) preferenceGroup
                .findPreference("pref_camera_snapmode_key");
        if (snapMode != null) {
            filterUnsupportedOptions(preferenceGroup, snapMode, supported);
        }
    }

    /**
     * The list always contains normal and nsl, so it has at least two entries and never fails the
     * first size check in filterUnsupportedOptions. The other modes are appended in the order
     * below only when their checks pass; for example, if only burst and HDR pass, the list is
     * normal, burst, nsl, hdr.
     */
    public List<String> getSupportSnapModeList(Context context, PreferenceGroup preferenceGroup) {
        List<String> supported = new ArrayList<String>();
        supported.add("normal");
        if (AdapterSingleton.getInstance().isSupportTimingMode(mContext)) {
            supported.add("timing");
        }
        if (isSupportBurstMode(context, preferenceGroup)) {
            supported.add("burst");
        }
        if (isSupportSmileMode(context, preferenceGroup)) {
            supported.add("smile");
        }

        supported.add("nsl");

        if (AdapterSingleton.getInstance().isSupportPanorame(mContext)) {
            supported.add("panorama");
        }
        if (isSupportHDR(context, preferenceGroup)) {
            supported.add("hdr");
        }
        if (AdapterSingleton.getInstance().isSupportRapid(mContext)) {
            supported.add("rapid");
        }
        if (AdapterSingleton.getInstance().isSupportAntiShake(mContext)) {
            supported.add("antishake");
        }

        if (AdapterSingleton.getInstance().isSupportPhotoClear(mContext)) {
            supported.add("photoclear");
        }

        if (AdapterSingleton.getInstance().isSupportCinemaGraph(mContext)) {
            supported.add("cinemagraph");
        }
        if (AdapterSingleton.getInstance().isSupportMorphoPanorama(mContext)) {
            supported.add("morphopanorama");
        }

        return supported;
    }

    @Override
    public void blinkDetectPref(Context context, PreferenceGroup preferenceGroup) {
        ListPreference blinkDetectPref = preferenceGroup
                .findPreference("pref_camera_blinkdetection_key");
        if (blinkDetectPref != null) {
            filterUnsupportedOptions(preferenceGroup, blinkDetectPref,
                    AdapterFeatures.getSupportedBlinkDetectionModes(mParameters));
        }
    }

    @Override
    public void redeyeReductionPref(Context context, PreferenceGroup preferenceGroup) {
        // Redeye reduction is also filtered in CameraOriginalFilter.initPreference before
        // supportExtParam runs, so this second pass sees the result of the first.
        ListPreference redeyePref = preferenceGroup
                .findPreference("pref_camera_redeyereduction_key");
        if (redeyePref != null) {
            filterUnsupportedOptions(preferenceGroup, redeyePref,
                    AdapterFeatures.getSupportedRedeyeReductionModes(mParameters));
        }
    }

    @Override
    public void filterVideoEncoder(Context context, PreferenceGroup preferenceGroup) {
        ListPreference videoEncoderPref = preferenceGroup
                .findPreference("pref_camera_videoencoder_key");

        if (videoEncoderPref != null) {
            // The encoder lists come from AdapterSingleton using the shared context, not from the
            // camera parameters.
            filterUnsupportedOptions(preferenceGroup, videoEncoderPref, AdapterSingleton.getInstance()
                    .getSupportedVideoEncoder(mContext));
        }
    }

    @Override
    public void filterAudioEncoder(Context context, PreferenceGroup preferenceGroup) {
        ListPreference audioEncoderPref = preferenceGroup
                .findPreference("pref_camera_audioencoder_key");
        if (audioEncoderPref != null) {
            filterUnsupportedOptions(preferenceGroup, audioEncoderPref, AdapterSingleton.getInstance()
                    .getSupportedAudioEncoder(mContext));
        }
    }

    @Override
    public void filterTimeLapse(Context context, PreferenceGroup preferenceGroup) {
        ListPreference timeLapseInterval = preferenceGroup
                .findPreference("pref_video_time_lapse_frame_interval_key");
        // When time lapse is supported, the options stay as inflated and only a value outside them
        // is reset to the first entry. Otherwise the null list makes filterUnsupportedOptions
        // remove the preference.
        if (AdapterSingleton.getInstance().isSupportTimeLapse(mContext)) {
            if (timeLapseInterval != null) {
                resetIfInvalid(timeLapseInterval);
            }
        } else {
            if (timeLapseInterval != null) {
                filterUnsupportedOptions(preferenceGroup, timeLapseInterval, null);
            }
        }
    }
}
