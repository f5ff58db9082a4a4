package zte.com.cn.camera.filter;

import android.content.Context;

import zte.com.cn.camera.preference.PreferenceGroup;

/**
 * Extended preference filters. The void methods remove or trim their preference in the group, and
 * the boolean ones report whether a mode offers more than one choice.
 */
public interface ICameraExtFilter {
    public void getSupportIntervalMode(Context context, PreferenceGroup preferenceGroup);

    public void getSupportTones(Context context, PreferenceGroup preferenceGroup);

    public void getSupportComposing(Context context, PreferenceGroup preferenceGroup);

    public void filterPref(Context context, PreferenceGroup preferenceGroup);

    public boolean isSupportHDR(Context context, PreferenceGroup preferenceGroup);

    public boolean isSupportSmileMode(Context context, PreferenceGroup group);

    public boolean isSupportBurstMode(Context context, PreferenceGroup group);

    public void getSupportReviewTime(Context context, PreferenceGroup preferenceGroup);

    public void supportExtParam(Context context, PreferenceGroup preferenceGroup);

    public void blinkDetectPref(Context context, PreferenceGroup preferenceGroup);

    public void redeyeReductionPref(Context context, PreferenceGroup preferenceGroup);

    public void isSupportVideoEncoder(Context context, PreferenceGroup preferenceGroup);

    public void isSupportAudioEncoder(Context context, PreferenceGroup preferenceGroup);

    public void isSupportTimeLapse(Context context, PreferenceGroup preferenceGroup);
}
