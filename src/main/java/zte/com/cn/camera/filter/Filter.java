/*
 * Shared helpers for trimming camera preferences to what a camera supports.
 * filterUnsupportedOptions is the central step: when too few choices remain, it removes a
 * preference through the recursive removePreference. Otherwise it filters the preference and
 * repairs its value with resetIfInvalid. The other methods produce the lists or entries it works
 * with: video qualities checked against CamcorderProfile and preview sizes, picture sizes as WxH
 * strings, video effects, exposure steps and the front/back camera switch. State is the camera
 * parameters, id and info array given to the constructor, plus a static Context shared by all
 * instances.
 */
package zte.com.cn.camera.filter;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.camera.EffectsRecorder;
import zte.com.cn.camera.adapter.AdapterFeatures;
import zte.com.cn.camera.preference.CameraPreference;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.util.CameraConstant;

public class Filter {
    public static final String BUST_MODE = "burstmode";
    public static final String PANORAME = "panorama";
    /**
     * Static, so it is shared by every Filter and subclass and replaced by each constructor call;
     * CameraExtFilter reads it.
     */
    public static Context mContext;
    private final int mCameraId;
    private final Camera.CameraInfo[] mCameraInfo;
    protected final Camera.Parameters mParameters;
    public static final String WDR = "AE-Bracket";
    /**
     * Matches the WxH format produced by sizeListToStringList.
     */
    public static final String HD720 = "1280x720";

    public Filter(Context context, Camera.Parameters parameters, int cameraId, Camera.CameraInfo[] cameraInfo) {
        mContext = context;
        mParameters = parameters;
        mCameraId = cameraId;
        mCameraInfo = cameraInfo;
    }

    /**
     * A quality is offered only if CamcorderProfile has a profile for this camera id. For most
     * qualities a preview size must also pass checkSupportedVideoQuality, while FWVGA and WQVGA
     * skip that check. Entries are the quality constants as decimal strings, in the order checked
     * here.
     */
    public ArrayList<String> getSupportedVideoQuality() {
        ArrayList<String> supported = new ArrayList<String>();
        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_1080P)) {
            // The height passed is 1088, but for a preview whose height is not 480 only the width
            // 1920 is compared, so a 1920x1080 preview also matches.
            if (checkSupportedVideoQuality(1920, 1088)) {
                supported.add(Integer.toString(CamcorderProfile.QUALITY_1080P));
            }
        }
        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_720P)) {
            if (checkSupportedVideoQuality(1280, 720)) {
                supported.add(Integer.toString(CamcorderProfile.QUALITY_720P));
            }
        }
        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P)) {
            if (checkSupportedVideoQuality(720, 480)) {
                supported.add(Integer.toString(CamcorderProfile.QUALITY_480P));
            }
        }
        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_QCIF)) {
            if (checkSupportedVideoQuality(176, 144)) {
                supported.add(Integer.toString(CamcorderProfile.QUALITY_QCIF));
            }
        }
        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_CIF)) {
            if (checkSupportedVideoQuality(352, 288)) {
                supported.add(Integer.toString(CamcorderProfile.QUALITY_CIF));
            }
        }

        if (CamcorderProfile.hasProfile(mCameraId, AdapterFeatures.getFWVGAValue())) {
            supported.add(Integer.toString(AdapterFeatures.getFWVGAValue()));
        }
        if (CamcorderProfile.hasProfile(mCameraId, AdapterFeatures.getWVGAValue())) {
            if (checkSupportedVideoQuality(800, 480)) {
                supported.add(Integer.toString(AdapterFeatures.getWVGAValue()));
            }
        }
        if (CamcorderProfile.hasProfile(mCameraId, AdapterFeatures.getVGAValue())) {
            if (checkSupportedVideoQuality(640, 480)) {
                supported.add(Integer.toString(AdapterFeatures.getVGAValue()));
            }
        }
        if (CamcorderProfile.hasProfile(mCameraId, AdapterFeatures.getWQVGAValue())) {
            supported.add(Integer.toString(AdapterFeatures.getWQVGAValue()));
        }
        if (CamcorderProfile.hasProfile(mCameraId, AdapterFeatures.getQVGAValue())) {
            if (checkSupportedVideoQuality(320, 240)) {
                supported.add(Integer.toString(AdapterFeatures.getQVGAValue()));
            }
        }
        return supported;
    }

    // Preview sizes 480 high must match exactly; other sizes only need a matching width.
    public boolean checkSupportedVideoQuality(int width, int height) {
        boolean result = false;
        List<Camera.Size> previewSize = mParameters.getSupportedPreviewSizes();
        // Example: asking for 1280x720 succeeds with a 1280x768 preview because only the width is
        // compared. Asking for 640x360 fails against a 640x480 preview because height 480 demands
        // an exact match. An empty preview list returns false.
        for (Camera.Size size : previewSize) {
            if (size.height == 480) {
                if (size.height == height && size.width == width) {
                    result = true;
                    break;
                }
            } else {
                if (size.width == width) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    // Rebuild a list with the supported values only.
    public void filterUnsupportedOptions(PreferenceGroup group, ListPreference pref, List<String> supported) {
        // One or no supported values leaves nothing to choose, so the preference is removed
        // instead of being shown with a single option.
        if (supported == null || supported.size() <= 1) {
            removePreference(group, pref.getKey());
            return;
        }

        pref.filterUnsupported(supported);
        // The entry count is checked again after filtering, and one or zero remaining entries also
        // remove the preference.
        if (pref.getEntries().length <= 1) {
            removePreference(group, pref.getKey());
            return;
        }

        // This is reached only with two or more entries, so index 0 exists for the reset.
        resetIfInvalid(pref);
    }

    /**
     * Depth-first: nested groups are searched before the current item's key is compared, and only
     * the first match is removed. It returns as soon as one removal happens, so the cached size n
     * is never used after the group shrinks.
     */
    public static boolean removePreference(PreferenceGroup group, String key) {
        for (int i = 0, n = group.size(); i < n; i++) {
            CameraPreference pref = group.get(i);
            if (pref instanceof PreferenceGroup) {
                if (removePreference((PreferenceGroup) pref, key)) {
                    return true;
                }
            }
            if (pref instanceof ListPreference) {
                if (((ListPreference) pref).getKey().equals(key)) {
                    group.removePreference(i);
                    return true;
                }
            }
        }
        return false;
    }

    public void resetIfInvalid(ListPreference pref) {
        // Set the value to the first entry if it is invalid.
        String value = pref.getValue();
        // A value that is not among the current entry values is replaced by the first entry.
        if (pref.findIndexOfValue(value) == CameraConstant.NOT_FOUND) {
            pref.setValueIndex(0);
        }
    }

    /**
     * Formats each size as width, x, height, for example 1920x1080.
     */
    public static List<String> sizeListToStringList(List<Camera.Size> sizes) {
        ArrayList<String> list = new ArrayList<String>();
        for (Camera.Size size : sizes) {
            list.add(String.format("%dx%d", size.width, size.height));
        }
        return list;
    }

    /**
     * Drops entry values starting with goofy_face unless that effect is supported. Drops those
     * starting with backdropper unless the effect, auto-exposure lock and auto-white-balance lock
     * are all supported. The remaining values go through filterUnsupportedOptions.
     */
    public void initVideoEffect(PreferenceGroup preferenceGroup, ListPreference videoEffectPref) {

        boolean FaceEffectSupported;
        boolean BackdropperSupported;

        CharSequence[] EntryValues = videoEffectPref.getEntryValues();
        FaceEffectSupported = EffectsRecorder.isEffectSupported(EffectsRecorder.EFFECT_GOOFY_FACE);
        BackdropperSupported = EffectsRecorder.isEffectSupported(EffectsRecorder.EFFECT_BACKDROPPER)
                && mParameters.isAutoExposureLockSupported() && mParameters.isAutoWhiteBalanceLockSupported();
        ArrayList<String> filteredEntries = new ArrayList<String>();

        for (CharSequence cs : EntryValues) {
            String entry = cs.toString();
            if (!FaceEffectSupported && entry.startsWith("goofy_face")) {
                continue;
            } else if (!BackdropperSupported && entry.startsWith("backdropper")) {
                continue;
            } else {
                filteredEntries.add(entry);
            }
        }

        filterUnsupportedOptions(preferenceGroup, videoEffectPref, filteredEntries);
    }

    public void buildExposureCompensation(PreferenceGroup preferenceGroup, ListPreference exposure) {
        // Limits are counted in steps; multiplying by the step gives EV, which is then rounded
        // inward to whole numbers.
        int max = mParameters.getMaxExposureCompensation();
        int min = mParameters.getMinExposureCompensation();
        if (max == 0 && min == 0) {
            removePreference(preferenceGroup, exposure.getKey());
            return;
        }

        float step = mParameters.getExposureCompensationStep();

        // show only integer values for exposure compensation
        int maxValue = (int) Math.floor(max * step);
        int minValue = (int) Math.ceil(min * step);

        // Example: min -4, max 4 and step 0.5 give minValue -2 and maxValue 2. That makes five
        // entries, shown as -2, -1, 0, +1, +2, with stored values -4, -2, 0, 2, 4 (i divided by
        // step, rounded back to a step index).
        CharSequence entries[] = new CharSequence[maxValue - minValue + 1];
        CharSequence entryValues[] = new CharSequence[maxValue - minValue + 1];
        int count = 0;
        for (int i = minValue; i <= maxValue; ++i) {
            entryValues[count] = Integer.toString(Math.round(i / step));
            StringBuilder builder = new StringBuilder();
            if (i > 0) {
                builder.append('+');
            }
            entries[count++] = builder.append(i).toString();
        }
        exposure.setEntries(entries);
        exposure.setEntryValues(entryValues);
    }

    /**
     * Fewer than two cameras removes the switch. Otherwise slot 0 gets the index of the first
     * non-front camera and slot 1 the index of the first front camera, and the scan stops once
     * both are filled.
     */
    public void buildCameraId(PreferenceGroup preferenceGroup, IconListPreference preference) {
        int numOfCameras = mCameraInfo.length;
        if (numOfCameras < 2) {
            removePreference(preferenceGroup, preference.getKey());
            return;
        }

        CharSequence[] entryValues = new CharSequence[2];
        for (int i = 0; i < mCameraInfo.length; ++i) {
            int index = mCameraInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0;
            if (entryValues[index] == null) {
                entryValues[index] = "" + i;
                // Stop once both a back and a front camera have been found
                if (entryValues[index == 1 ? 0 : 1] != null) {
                    break;
                }
            }
        }
        preference.setEntryValues(entryValues);
    }

    /**
     * Lists the picture sizes as strings and, when mCameraId equals CAMERA_FACING_BACK, removes
     * the first 1280x720 entry. The loop breaks right after the removal, so the shifted indices
     * are never read.
     */
    public List<String> makeNewPictureSizeList() {
        List<String> supported = sizeListToStringList(mParameters.getSupportedPictureSizes());
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            for (int i = 0; i < supported.size(); i++) {
                if (Filter.HD720.equals(supported.get(i))) {
                    supported.remove(i);
                    break;
                }
            }
        }
        return supported;
    }

}
