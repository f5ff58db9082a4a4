/*
 * Operations that filter the extended camera settings of a PreferenceGroup. In CameraExtFilter
 * each filter method trims or removes one preference, and the isSupport methods report whether a
 * mode has at least two values. supportExtParam runs all of these and then filters the snap mode.
 */
package zte.com.cn.camera.filter;

import android.content.Context;

import zte.com.cn.camera.preference.PreferenceGroup;

public interface ICameraExtFilter {
    public void filterIntervalMode(Context context, PreferenceGroup preferenceGroup);

    public void filterTones(Context context, PreferenceGroup preferenceGroup);

    public void filterComposing(Context context, PreferenceGroup preferenceGroup);

    public void filterPref(Context context, PreferenceGroup preferenceGroup);

    public boolean isSupportHDR(Context context, PreferenceGroup preferenceGroup);

    public boolean isSupportSmileMode(Context context, PreferenceGroup group);

    public boolean isSupportBurstMode(Context context, PreferenceGroup group);

    public void filterReviewTime(Context context, PreferenceGroup preferenceGroup);

    /**
     * The entry point that CameraOriginalFilter calls after its own filtering.
     */
    public void supportExtParam(Context context, PreferenceGroup preferenceGroup);

    public void blinkDetectPref(Context context, PreferenceGroup preferenceGroup);

    public void redeyeReductionPref(Context context, PreferenceGroup preferenceGroup);

    public void filterVideoEncoder(Context context, PreferenceGroup preferenceGroup);

    public void filterAudioEncoder(Context context, PreferenceGroup preferenceGroup);

    public void filterTimeLapse(Context context, PreferenceGroup preferenceGroup);
}
