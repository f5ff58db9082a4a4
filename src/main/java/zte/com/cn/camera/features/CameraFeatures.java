/*
 * Finds, by name and through reflection, members of android.hardware.Camera, Camera.Parameters,
 * Camera.CameraInfo, Camera.Face, CamcorderProfile, MediaRecorder and MediaRecorder.AudioEncoder
 * that a given build may or may not have. Each member is exposed as a support check plus a wrapper
 * that reads the field or calls the method. Every probe keeps three statics: a checked flag, a
 * supported flag and the cached Method or Field. The first call to a probe does the lookup once
 * and stores the outcome for all later calls. Wrappers run their own check before touching the
 * cache, so callers need no particular call order; they pass the Parameters, Camera, Face or
 * MediaRecorder object as an untyped receiver. A missing member or a caught reflection exception
 * is printed and swallowed, and the wrapper then falls back to a fixed value such as -1, 0, false,
 * an empty string or null, or, for setters, does nothing.
 */
package zte.com.cn.camera.features;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import zte.com.cn.camera.util.CameraLog;

/**
 * All state is static, so one cached lookup result serves every caller in the process. Nothing
 * here ever clears a checked flag, so an answer found once, true or false, stays for the life of
 * the loaded class.
 */
public class CameraFeatures {

    // ////////Camera.CameraInfo values Start///////

    private static boolean CAMERA_SUPPORT_ZSL_MODE = false;
    /**
     * Cache for the CameraInfo ZSL constant. The checked flag says a lookup has run, the support
     * flag records whether it found the field, and the Field is non-null exactly when the support
     * flag is true.
     */
    private static boolean CAMERA_SUPPORT_ZSL_MODE_CHECKED = false;
    private static Field FIELD_CAMERA_SUPPORT_MODE_ZSL = null;

    /**
     * Answers whether Camera.CameraInfo itself declares a field named CAMERA_SUPPORT_MODE_ZSL.
     * getDeclaredField searches only fields declared by that class, not inherited ones, but finds
     * them whatever their access modifier.
     */
    public static boolean isCameraSupportZSLMode() {
        // Once a lookup has run, the stored answer is returned directly. A missing field therefore
        // costs one NoSuchFieldException and is never looked up again.
        if (CAMERA_SUPPORT_ZSL_MODE_CHECKED) {
            return CAMERA_SUPPORT_ZSL_MODE;
        }

        try {
            FIELD_CAMERA_SUPPORT_MODE_ZSL = Camera.CameraInfo.class.getDeclaredField("CAMERA_SUPPORT_MODE_ZSL");
            // getDeclaredField either returns a Field or throws, so the null test is only a guard.
            // setAccessible(true) is what lets getCameraZSLMode read a non-public field without
            // IllegalAccessException.
            if (FIELD_CAMERA_SUPPORT_MODE_ZSL != null && !FIELD_CAMERA_SUPPORT_MODE_ZSL.isAccessible()) {
                FIELD_CAMERA_SUPPORT_MODE_ZSL.setAccessible(true);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            // Clearing the Field here makes the support flag below come out false.
            FIELD_CAMERA_SUPPORT_MODE_ZSL = null;
        }

        // The flag is marked checked even when the lookup failed; that is what stops the lookup
        // from repeating on every call.
        CAMERA_SUPPORT_ZSL_MODE_CHECKED = true;
        CAMERA_SUPPORT_ZSL_MODE = FIELD_CAMERA_SUPPORT_MODE_ZSL == null ? false : true;

        return CAMERA_SUPPORT_ZSL_MODE;

    }

    /**
     * Returns the int held in CameraInfo.CAMERA_SUPPORT_MODE_ZSL, or -1 when the field is absent
     * or its read fails. The check runs first, so the cached Field is non-null whenever getInt is
     * reached. Only the Field is cached; the int itself is read again on each call.
     */
    public static int getCameraZSLMode() {
        int value = -1;
        if (isCameraSupportZSLMode()) {
            try {
                // For a static field, Field.getInt ignores its argument, so the class object
                // passed here has no bearing on the value read. For an instance field it would
                // throw IllegalArgumentException, which is caught and leaves the result at -1.
                value = FIELD_CAMERA_SUPPORT_MODE_ZSL.getInt(Camera.CameraInfo.class);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    // ///////Camera.CameraInfo values End//////////

    // ///////////Camera.Parameters Start//////////////

    private static boolean METHOD_SETBURSTMODESNAPSHOTNUM_SUPPORTED = false;
    /**
     * Cache for Parameters.setBurstModeSnapshotNum(int). The Method stays null until a lookup
     * finds it, and it is invoked only after the private check below has returned true.
     */
    private static boolean METHOD_SETBURSTMODESNAPSHOTNUM_CHECKED = false;
    private static Method METHOD_SETBURSTMODESNAPSHOTNUM = null;

    /**
     * Private, so only setBurstModeSnapshotNum reaches it. getMethod matches public methods,
     * inherited ones included, whose parameter list is exactly one primitive int. An overload
     * taking Integer or long would not match, and the feature would read as unsupported.
     */
    private static boolean isSetBurstModeSnapshotNumSupported() {
        if (METHOD_SETBURSTMODESNAPSHOTNUM_CHECKED) {
            return METHOD_SETBURSTMODESNAPSHOTNUM_SUPPORTED;
        }

        try {
            METHOD_SETBURSTMODESNAPSHOTNUM = Camera.Parameters.class.getMethod("setBurstModeSnapshotNum", int.class);
            if (METHOD_SETBURSTMODESNAPSHOTNUM != null && !METHOD_SETBURSTMODESNAPSHOTNUM.isAccessible()) {
                METHOD_SETBURSTMODESNAPSHOTNUM.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        METHOD_SETBURSTMODESNAPSHOTNUM_CHECKED = true;
        METHOD_SETBURSTMODESNAPSHOTNUM_SUPPORTED = METHOD_SETBURSTMODESNAPSHOTNUM == null ? false : true;

        return METHOD_SETBURSTMODESNAPSHOTNUM_SUPPORTED;
    }

    /**
     * Calls setBurstModeSnapshotNum(count) on obj, which must be a non-null Camera.Parameters or
     * subclass instance. Another type makes Method.invoke throw IllegalArgumentException, caught
     * below. count is boxed for invoke and unboxed again for the int parameter, so its value
     * passes through unchanged.
     */
    public static void setBurstModeSnapshotNum(Object obj, int count) {

        if (isSetBurstModeSnapshotNumSupported()) {
            try {
                METHOD_SETBURSTMODESNAPSHOTNUM.invoke(obj, count);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // InvocationTargetException wraps whatever the target method itself threw. The
                // trace is printed and the call simply has no effect on the caller's side.
                e.printStackTrace();
            }
        } else {
            // This is the only wrapper in the class that reports absence. Because the cached false
            // answer is reached on each call, the message is logged every time the wrapper runs on
            // a build without the method.
            Log.e("CameraFeatures", "NOTE: setBurstModeSnapshotNum not support");
        }
    }

    /**
     * Cache for Parameters.getSupportedHistogramModes(), filled by isSupportQueryHistogramModes
     * and read by getSupportedHistogramModes.
     */
    private static boolean METHOD_QUERY_HISTOGRAM_MODES_SUPPORTED = false;
    private static boolean METHOD_QUERY_HISTOGRAM_MODES_CHECKED = false;
    private static Method METHOD_QUERY_HISTOGRAM_MODES = null;

    /**
     * With no parameter types given, getMethod matches only a public no-argument
     * getSupportedHistogramModes, declared or inherited.
     */
    public static boolean isSupportQueryHistogramModes() {
        if (METHOD_QUERY_HISTOGRAM_MODES_CHECKED)
            return METHOD_QUERY_HISTOGRAM_MODES_SUPPORTED;

        try {
            METHOD_QUERY_HISTOGRAM_MODES = Camera.Parameters.class.getMethod("getSupportedHistogramModes");
            if (METHOD_QUERY_HISTOGRAM_MODES != null && !METHOD_QUERY_HISTOGRAM_MODES.isAccessible()) {
                METHOD_QUERY_HISTOGRAM_MODES.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        METHOD_QUERY_HISTOGRAM_MODES_CHECKED = true;
        METHOD_QUERY_HISTOGRAM_MODES_SUPPORTED = METHOD_QUERY_HISTOGRAM_MODES == null ? false : true;

        return METHOD_QUERY_HISTOGRAM_MODES_SUPPORTED;
    }

    /**
     * Invokes getSupportedHistogramModes on params and casts the result to List<String>. The cast
     * is unchecked, so element types are not verified here; a list holding other objects would
     * fail with ClassCastException only where an element is used as a String. A null result means
     * unsupported or failed, which callers can tell apart from an empty list returned by the
     * method.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedHistogramModes(Object params) {
        List<String> list = null;
        if (isSupportQueryHistogramModes()) {
            try {
                list = (List<String>) METHOD_QUERY_HISTOGRAM_MODES.invoke(params);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Cache for a no-argument Parameters.setHistogramMode, filled by isSupportSetHistogramModes.
     */
    private static boolean METHOD_SET_HISTOGRAM_MODES_SUPPORTED = false;
    private static boolean METHOD_SET_HISTOGRAM_MODES_CHECKED = false;
    private static Method METHOD_SET_HISTOGRAM_MODES = null;

    public static boolean isSupportSetHistogramModes() {
        if (METHOD_SET_HISTOGRAM_MODES_CHECKED)
            return METHOD_SET_HISTOGRAM_MODES_SUPPORTED;

        try {
            // No parameter types are given, so only a setHistogramMode that takes no arguments is
            // found. An overload taking a mode argument would leave this feature reported as
            // unsupported.
            METHOD_SET_HISTOGRAM_MODES = Camera.Parameters.class.getMethod("setHistogramMode");
            if (METHOD_SET_HISTOGRAM_MODES != null && !METHOD_SET_HISTOGRAM_MODES.isAccessible()) {
                METHOD_SET_HISTOGRAM_MODES.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        METHOD_SET_HISTOGRAM_MODES_CHECKED = true;
        METHOD_SET_HISTOGRAM_MODES_SUPPORTED = METHOD_SET_HISTOGRAM_MODES == null ? false : true;

        return METHOD_SET_HISTOGRAM_MODES_SUPPORTED;
    }

    /**
     * Calls the no-argument setHistogramMode on params; no mode value of any kind passes through
     * this wrapper.
     */
    public static void setHistogramMode(Object params) {
        if (isSupportSetHistogramModes()) {
            try {
                METHOD_SET_HISTOGRAM_MODES.invoke(params);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.setNSLSkipCount(int), filled by isSupportSetNSLSkiptCount and used by
     * setNSLSkipCount.
     */
    private static boolean SET_NSL_SKIP_COUNT_SUPPORT = false;
    private static boolean SET_NSL_SKIP_COUNT_CHECKED = false;
    private static Method METHOD_SET_NSL_SKIP_COUNT = null;

    public static boolean isSupportSetNSLSkiptCount() {
        if (SET_NSL_SKIP_COUNT_CHECKED)
            return SET_NSL_SKIP_COUNT_SUPPORT;

        try {
            METHOD_SET_NSL_SKIP_COUNT = Camera.Parameters.class.getMethod("setNSLSkipCount", int.class);
            if (METHOD_SET_NSL_SKIP_COUNT != null && !METHOD_SET_NSL_SKIP_COUNT.isAccessible()) {
                METHOD_SET_NSL_SKIP_COUNT.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_NSL_SKIP_COUNT_CHECKED = true;
        SET_NSL_SKIP_COUNT_SUPPORT = METHOD_SET_NSL_SKIP_COUNT == null ? false : true;

        return SET_NSL_SKIP_COUNT_SUPPORT;
    }

    /**
     * Forwards count unchanged; there is no range check here. Any limit is enforced, if at all, by
     * the target method, whose exceptions arrive as InvocationTargetException and are only
     * printed.
     */
    public static void setNSLSkipCount(Object params, int count) {
        if (isSupportSetNSLSkiptCount()) {
            try {
                METHOD_SET_NSL_SKIP_COUNT.invoke(params, count);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.setCameraMode(int); METHOD_SETCAMERAMODE is non-null exactly when the
     * support flag is true once the check has run.
     */
    private static boolean METHOD_SETCAMERAMODE_SUPPORT = false;
    private static boolean METHOD_SETCAMERAMODE_CHECKED = false;
    private static Method METHOD_SETCAMERAMODE = null;

    public static boolean isSupportSetCameraMode() {
        if (METHOD_SETCAMERAMODE_CHECKED)
            return METHOD_SETCAMERAMODE_SUPPORT;

        try {
            METHOD_SETCAMERAMODE = Camera.Parameters.class.getMethod("setCameraMode", int.class);
            if (METHOD_SETCAMERAMODE != null && !METHOD_SETCAMERAMODE.isAccessible()) {
                METHOD_SETCAMERAMODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        METHOD_SETCAMERAMODE_CHECKED = true;
        METHOD_SETCAMERAMODE_SUPPORT = METHOD_SETCAMERAMODE == null ? false : true;

        return METHOD_SETCAMERAMODE_SUPPORT;
    }

    /**
     * Passes mode through untouched. A -1 from getCameraZSLMode or getNonZslMode, which those
     * return when their field is missing, is not filtered here and would be forwarded as is.
     */
    public static void setCameraMode(Object params, int mode) {
        if (isSupportSetCameraMode()) {
            try {
                METHOD_SETCAMERAMODE.invoke(params, mode);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for the CameraInfo NONZSL constant, following the same checked, supported and Field
     * scheme as the ZSL cache at the top of the class.
     */
    private static boolean MODE_NONZSL_SUPPORT = false;
    private static boolean MODE_NONZSL_CHECKED = false;
    private static Field FIELD_MODE_NONZSL = null;

    public static boolean isNonZSLSupport() {
        if (MODE_NONZSL_CHECKED)
            return MODE_NONZSL_SUPPORT;

        try {
            // Like the ZSL probe, this uses getDeclaredField on CameraInfo. The catch block below
            // does not reset the Field, but a failed lookup never assigned it, so it stays null
            // after its first and only lookup.
            FIELD_MODE_NONZSL = Camera.CameraInfo.class.getDeclaredField("CAMERA_SUPPORT_MODE_NONZSL");
            if (FIELD_MODE_NONZSL != null && !FIELD_MODE_NONZSL.isAccessible()) {
                FIELD_MODE_NONZSL.setAccessible(true);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        MODE_NONZSL_CHECKED = true;
        MODE_NONZSL_SUPPORT = FIELD_MODE_NONZSL == null ? false : true;

        return MODE_NONZSL_SUPPORT;
    }

    /**
     * Returns CameraInfo.CAMERA_SUPPORT_MODE_NONZSL, or -1 when the field is absent or unreadable.
     * The value is read again on each call; only the Field is cached.
     */
    public static int getNonZslMode() {
        int mode = -1;

        if (isNonZSLSupport()) {
            try {
                // The class object argument is ignored for a static field, just as in
                // getCameraZSLMode.
                mode = FIELD_MODE_NONZSL.getInt(Camera.CameraInfo.class);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return mode;
    }

    /**
     * Cache for Parameters.setAEBracket(String), used only through setAEBracket after
     * isSetAEBracketSupport has filled it.
     */
    private static boolean AEBRACKET_SUPPORT = false;
    private static boolean AEBRACKET_CHECKED = false;
    private static Method METHOD_SETAEBRACKET = null;

    public static boolean isSetAEBracketSupport() {
        if (AEBRACKET_CHECKED) {
            return AEBRACKET_SUPPORT;
        }

        try {
            // String.class must match the declared parameter type exactly. A setAEBracket taking
            // CharSequence or an int would not be found.
            METHOD_SETAEBRACKET = Camera.Parameters.class.getMethod("setAEBracket", String.class);
            if (METHOD_SETAEBRACKET != null && !METHOD_SETAEBRACKET.isAccessible()) {
                METHOD_SETAEBRACKET.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        AEBRACKET_CHECKED = true;
        AEBRACKET_SUPPORT = METHOD_SETAEBRACKET == null ? false : true;

        return AEBRACKET_SUPPORT;

    }

    /**
     * p must be a Camera.Parameters. value goes through unchanged, null included, because invoke
     * accepts a null reference for an object parameter.
     */
    public static void setAEBracket(Object p, String value) {
        if (isSetAEBracketSupport()) {
            try {
                METHOD_SETAEBRACKET.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for a field, not a method, named ISO_AUTO in Camera.Parameters, read by
     * getIsoAutoName.
     */
    private static boolean ISO_AUTO_SUPPORT = false;
    private static boolean ISO_AUTO_CHECKED = false;
    private static Field FIELD_ISO_AUTO = null;

    public static boolean isIsoAutoSupport() {
        if (ISO_AUTO_CHECKED) {
            return ISO_AUTO_SUPPORT;
        }

        try {
            // getDeclaredField searches Camera.Parameters only; a field of that name inherited
            // from a superclass would not be found.
            FIELD_ISO_AUTO = Camera.Parameters.class.getDeclaredField("ISO_AUTO");
            if (FIELD_ISO_AUTO != null && !FIELD_ISO_AUTO.isAccessible()) {
                FIELD_ISO_AUTO.setAccessible(true);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        ISO_AUTO_CHECKED = true;
        ISO_AUTO_SUPPORT = FIELD_ISO_AUTO == null ? false : true;

        return ISO_AUTO_SUPPORT;
    }

    /**
     * Returns the String held in Parameters.ISO_AUTO, or an empty string when the field is absent
     * or unreadable. An empty result does not by itself show the field is missing;
     * isIsoAutoSupport answers that.
     */
    public static String getIsoAutoName() {
        String str = "";

        if (isIsoAutoSupport()) {
            try {
                // Field.get ignores its argument when the field is static, and the value is cast
                // to String.
                str = (String) FIELD_ISO_AUTO.get(Camera.Parameters.class);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Cache for Parameters.getSupportedISOValues(), used by getSupportedISOValues.
     */
    private static boolean METHOD_QUERY_ISO_SUPPORT = false;
    private static boolean METHOD_QUERY_ISO_CHECKED = false;
    private static Method METHOD_QUERY_ISO_MODES = null;

    public static boolean isSupportQuerryIsoModes() {
        if (METHOD_QUERY_ISO_CHECKED)
            return METHOD_QUERY_ISO_SUPPORT;

        try {
            // The lookup name uses upper-case ISO; reflection matches method names
            // case-sensitively, so any other spelling would report the feature as missing.
            METHOD_QUERY_ISO_MODES = Camera.Parameters.class.getMethod("getSupportedISOValues");
            if (METHOD_QUERY_ISO_MODES != null && !METHOD_QUERY_ISO_MODES.isAccessible()) {
                METHOD_QUERY_ISO_MODES.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        METHOD_QUERY_ISO_CHECKED = true;
        METHOD_QUERY_ISO_SUPPORT = METHOD_QUERY_ISO_MODES == null ? false : true;

        return METHOD_QUERY_ISO_SUPPORT;
    }

    /**
     * Returns the supported ISO strings as an unchecked List<String>, or null. Nothing in this
     * class checks that a later setIso argument is one of these values.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedISOValues(Object p) {

        List<String> list = null;
        if (isSupportQuerryIsoModes()) {
            try {
                list = (List<String>) METHOD_QUERY_ISO_MODES.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Cache for Parameters.setISOValue(String), used by setIso.
     */
    private static boolean SET_ISO_SUPPORT = false;
    private static boolean SET_ISO_CHECKED = false;
    private static Method METHOD_SET_ISO = null;

    public static boolean isSupportSetIso() {
        if (SET_ISO_CHECKED)
            return SET_ISO_SUPPORT;

        try {
            METHOD_SET_ISO = Camera.Parameters.class.getMethod("setISOValue", String.class);
            if (METHOD_SET_ISO != null && !METHOD_SET_ISO.isAccessible()) {
                METHOD_SET_ISO.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_ISO_CHECKED = true;
        SET_ISO_SUPPORT = METHOD_SET_ISO == null ? false : true;

        return SET_ISO_SUPPORT;
    }

    /**
     * Calls setISOValue(iso) on p. Exceptions thrown inside setISOValue arrive wrapped in
     * InvocationTargetException and are only printed, so the caller gets no signal that the value
     * was refused.
     */
    public static void setIso(Object p, String iso) {
        if (isSupportSetIso()) {
            try {
                METHOD_SET_ISO.invoke(p, iso);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getISOValue(). A second, independent cache for the same method sits
     * further down under GET_ISOVALUE.
     */
    private static boolean GET_ISO_SUPPORT = false;
    private static boolean GET_ISO_CHECKED = false;
    private static Method METHOD_GET_ISO = null;

    public static boolean isSupportGetIso() {
        if (GET_ISO_CHECKED)
            return GET_ISO_SUPPORT;

        try {
            METHOD_GET_ISO = Camera.Parameters.class.getMethod("getISOValue");
            if (METHOD_GET_ISO != null && !METHOD_GET_ISO.isAccessible()) {
                METHOD_GET_ISO.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_ISO_CHECKED = true;
        GET_ISO_SUPPORT = METHOD_GET_ISO == null ? false : true;

        return GET_ISO_SUPPORT;
    }

    /**
     * Returns getISOValue()'s String, or an empty string when the method is unsupported or the
     * call fails. If the method itself returns null, null comes back, because the cast keeps it.
     * getISOValue further down reads the same method but falls back to null instead.
     */
    public static String getIso(Object p) {
        String str = "";

        if (isSupportGetIso()) {
            try {
                str = (String) METHOD_GET_ISO.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Cache for Parameters.getSupportedRedeyeReductionModes(), used by the list wrapper below.
     */
    private static boolean QUERY_REDEYEREDUCTION_SUPPORT = false;
    private static boolean QUERY_REDEYEREDUCTION_CHECKED = false;
    private static Method METHOD_QUERY_REDEYEREDUCTION_MODE = null;

    public static boolean isSupportQueryRedEyeReductionModes() {
        if (QUERY_REDEYEREDUCTION_CHECKED)
            return QUERY_REDEYEREDUCTION_SUPPORT;

        try {

            // The method name spells Redeye with a lower-case eye. Lookups are case-sensitive, so
            // RedEye would not match.
            METHOD_QUERY_REDEYEREDUCTION_MODE = Camera.Parameters.class.getMethod("getSupportedRedeyeReductionModes");
            if (METHOD_QUERY_REDEYEREDUCTION_MODE != null && !METHOD_QUERY_REDEYEREDUCTION_MODE.isAccessible()) {
                METHOD_QUERY_REDEYEREDUCTION_MODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        QUERY_REDEYEREDUCTION_CHECKED = true;
        QUERY_REDEYEREDUCTION_SUPPORT = METHOD_QUERY_REDEYEREDUCTION_MODE == null ? false : true;

        return QUERY_REDEYEREDUCTION_SUPPORT;
    }

    /**
     * Returns the red-eye modes as an unchecked List<String>, or null when the method is missing
     * or the call fails.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedRedeyeReductionModes(Object p) {

        List<String> reductionModes = null;

        if (isSupportQueryRedEyeReductionModes()) {
            try {
                reductionModes = (List<String>) METHOD_QUERY_REDEYEREDUCTION_MODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }

        return reductionModes;
    }

    /**
     * Cache for Parameters.setRedeyeReductionMode(String).
     */
    private static boolean METHOD_SETREDEYEREDUCTIONMODE_SUPPORT = false;
    private static boolean METHOD_SETREDEYEREDUCTIONMODE_CHECKED = false;
    private static Method METHOD_SETREDEYEREDUCTIONMODE = null;

    public static boolean isSupportSetRedEyeReduction() {
        if (METHOD_SETREDEYEREDUCTIONMODE_CHECKED)
            return METHOD_SETREDEYEREDUCTIONMODE_SUPPORT;

        try {
            METHOD_SETREDEYEREDUCTIONMODE = Camera.Parameters.class.getMethod("setRedeyeReductionMode", String.class);
            if (METHOD_SETREDEYEREDUCTIONMODE != null && !METHOD_SETREDEYEREDUCTIONMODE.isAccessible()) {
                METHOD_SETREDEYEREDUCTIONMODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        METHOD_SETREDEYEREDUCTIONMODE_CHECKED = true;
        METHOD_SETREDEYEREDUCTIONMODE_SUPPORT = METHOD_SETREDEYEREDUCTIONMODE == null ? false : true;

        return METHOD_SETREDEYEREDUCTIONMODE_SUPPORT;
    }

    /**
     * Forwards value unchanged to setRedeyeReductionMode. Nothing checks it against
     * getSupportedRedeyeReductionModes first.
     */
    public static void setRedeyeReductionMode(Object p, String value) {
        if (isSupportSetRedEyeReduction()) {
            try {
                METHOD_SETREDEYEREDUCTIONMODE.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getRedeyeReductionMode(), used by getRedeyeReductionMode.
     */
    private static boolean METHOD_GETREDEYEREDUCTIONMODE_SUPPORT = false;
    private static boolean METHOD_GETREDEYEREDUCTIONMODE_CHECKED = false;
    private static Method METHOD_GETREDEYEREDUCTIONMODE = null;

    public static boolean isSupportGetRedEyeReduction() {
        if (METHOD_GETREDEYEREDUCTIONMODE_CHECKED)
            return METHOD_GETREDEYEREDUCTIONMODE_SUPPORT;

        try {
            METHOD_GETREDEYEREDUCTIONMODE = Camera.Parameters.class.getMethod("getRedeyeReductionMode");
            if (METHOD_GETREDEYEREDUCTIONMODE != null && !METHOD_GETREDEYEREDUCTIONMODE.isAccessible()) {
                METHOD_GETREDEYEREDUCTIONMODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        METHOD_GETREDEYEREDUCTIONMODE_CHECKED = true;
        METHOD_GETREDEYEREDUCTIONMODE_SUPPORT = METHOD_GETREDEYEREDUCTIONMODE == null ? false : true;

        return METHOD_GETREDEYEREDUCTIONMODE_SUPPORT;
    }

    /**
     * Returns the current mode string. The empty-string fallback covers absence and caught
     * failures, while a null returned by the method itself is passed on as null.
     */
    public static String getRedeyeReductionMode(Object p) {
        String str = "";

        if (isSupportGetRedEyeReduction()) {
            try {
                str = (String) METHOD_GETREDEYEREDUCTIONMODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Cache for Parameters.getSupportedAutoExposure().
     */
    private static boolean QUERY_AUTO_EXPOSURE_MODE_SUPPORT = false;
    private static boolean QUERY_AUTO_EXPOSURE_MODE_CHECKED = false;
    private static Method METHOD_QUERY_AUTO_EXPOSURE_MODE = null;

    public static boolean isSupportQueryExpMode() {
        if (QUERY_AUTO_EXPOSURE_MODE_CHECKED)
            return QUERY_AUTO_EXPOSURE_MODE_SUPPORT;

        try {
            // Only this string decides the lookup; the different capitalisation of the public
            // wrapper name getSupportedAutoexposure has no effect on it.
            METHOD_QUERY_AUTO_EXPOSURE_MODE = Camera.Parameters.class.getMethod("getSupportedAutoExposure");
            if (METHOD_QUERY_AUTO_EXPOSURE_MODE != null && !METHOD_QUERY_AUTO_EXPOSURE_MODE.isAccessible()) {
                METHOD_QUERY_AUTO_EXPOSURE_MODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        QUERY_AUTO_EXPOSURE_MODE_CHECKED = true;
        QUERY_AUTO_EXPOSURE_MODE_SUPPORT = METHOD_QUERY_AUTO_EXPOSURE_MODE == null ? false : true;

        return QUERY_AUTO_EXPOSURE_MODE_SUPPORT;
    }

    /**
     * Returns the exposure modes as an unchecked List<String>, or null when the method is absent
     * or its call fails.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedAutoexposure(Object p) {

        List<String> list = null;

        if (isSupportQueryExpMode()) {
            try {
                list = (List<String>) METHOD_QUERY_AUTO_EXPOSURE_MODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Cache for Parameters.setAutoExposure(String).
     */
    private static boolean SET_AUTO_EXP_SUPPORT = false;
    private static boolean SET_AUTO_EXP_CHECKED = false;
    private static Method METHOD_SET_AUTO_EXP = null;

    public static boolean isSupportSetAutoExp() {
        if (SET_AUTO_EXP_CHECKED)
            return SET_AUTO_EXP_SUPPORT;

        try {
            METHOD_SET_AUTO_EXP = Camera.Parameters.class.getMethod("setAutoExposure", String.class);
            if (METHOD_SET_AUTO_EXP != null && !METHOD_SET_AUTO_EXP.isAccessible()) {
                METHOD_SET_AUTO_EXP.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_AUTO_EXP_CHECKED = true;
        SET_AUTO_EXP_SUPPORT = METHOD_SET_AUTO_EXP == null ? false : true;

        return SET_AUTO_EXP_SUPPORT;
    }

    /**
     * Calls setAutoExposure(value) on p. As with every Parameters setter here, only that object
     * changes; nothing in this class applies it to a camera.
     */
    public static void setAutoExposure(Object p, String value) {

        if (isSupportSetAutoExp()) {
            try {
                METHOD_SET_AUTO_EXP.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getAutoExposure().
     */
    private static boolean GET_AUTO_EXP_SUPPORT = false;
    private static boolean GET_AUTO_EXP_CHECKED = false;
    private static Method METHOD_GET_AUTO_EXP = null;

    public static boolean isSupportGetAutoExp() {
        if (GET_AUTO_EXP_CHECKED)
            return GET_AUTO_EXP_SUPPORT;

        try {
            METHOD_GET_AUTO_EXP = Camera.Parameters.class.getMethod("getAutoExposure");
            if (METHOD_GET_AUTO_EXP != null && !METHOD_GET_AUTO_EXP.isAccessible()) {
                METHOD_GET_AUTO_EXP.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_AUTO_EXP_CHECKED = true;
        GET_AUTO_EXP_SUPPORT = METHOD_GET_AUTO_EXP == null ? false : true;

        return GET_AUTO_EXP_SUPPORT;
    }

    /**
     * Returns the current exposure string, or an empty string when unsupported or failed. A null
     * from the method itself passes through as null.
     */
    public static String getAutoExposure(Object p) {
        String str = "";
        if (isSupportGetAutoExp()) {
            try {
                str = (String) METHOD_GET_AUTO_EXP.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Cache for Parameters.getSupportedSelectableZoneAf().
     */
    private static boolean QUERY_SELECTABLEZONE_SUPPORT = false;
    private static boolean QUERY_SELECTABLEZONE_CHECKED = false;
    private static Method METHOD_SELECTABLEZONE = null;

    public static boolean isSupportQuerySelectableZone() {
        if (QUERY_SELECTABLEZONE_CHECKED)
            return QUERY_SELECTABLEZONE_SUPPORT;

        try {
            METHOD_SELECTABLEZONE = Camera.Parameters.class.getMethod("getSupportedSelectableZoneAf");
            if (METHOD_SELECTABLEZONE != null && !METHOD_SELECTABLEZONE.isAccessible()) {
                METHOD_SELECTABLEZONE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        QUERY_SELECTABLEZONE_CHECKED = true;
        QUERY_SELECTABLEZONE_SUPPORT = METHOD_SELECTABLEZONE == null ? false : true;

        return QUERY_SELECTABLEZONE_SUPPORT;
    }

    /**
     * Returns the values from getSupportedSelectableZoneAf as an unchecked List<String>, or null.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedSelectableZoneAf(Object p) {

        List<String> list = null;

        if (isSupportQuerySelectableZone()) {
            try {
                list = (List<String>) METHOD_SELECTABLEZONE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Cache for Parameters.setSelectableZoneAf(String).
     */
    private static boolean SET_ZONE_SUPPORT = false;
    private static boolean SET_ZONE_CHECKED = false;
    private static Method METHOD_SET_ZONE = null;

    public static boolean isSupportSetZone() {
        if (SET_ZONE_CHECKED)
            return SET_ZONE_SUPPORT;

        try {
            METHOD_SET_ZONE = Camera.Parameters.class.getMethod("setSelectableZoneAf", String.class);
            if (METHOD_SET_ZONE != null && !METHOD_SET_ZONE.isAccessible()) {
                METHOD_SET_ZONE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_ZONE_CHECKED = true;
        SET_ZONE_SUPPORT = METHOD_SET_ZONE == null ? false : true;

        return SET_ZONE_SUPPORT;
    }

    /**
     * Calls setSelectableZoneAf(value). p must be a Camera.Parameters; otherwise invoke throws
     * IllegalArgumentException, which is caught and printed.
     */
    public static void setSelectableZoneAf(Object p, String value) {
        if (isSupportSetZone()) {
            try {
                METHOD_SET_ZONE.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getSupportedFaceDetectionModes(), filled by the probe below.
     */
    private static boolean QUERY_FACE_DETECTION_MODE_SUPPORT = false;
    private static boolean QUERY_FACE_DETECTION_MODE_CHECKED = false;
    private static Method METHOD_QUERY_FACE_DETECTION_MODE = null;

    /**
     * Probes for getSupportedFaceDetectionModes.
     */
    public static boolean isSupportQueryFaceDetectionMode() {
        // A cached false is returned as readily as a cached true. A build lacking the method
        // therefore pays for the NoSuchMethodException only on the first call.
        if (QUERY_FACE_DETECTION_MODE_CHECKED)
            return QUERY_FACE_DETECTION_MODE_SUPPORT;

        try {
            METHOD_QUERY_FACE_DETECTION_MODE = Camera.Parameters.class.getMethod("getSupportedFaceDetectionModes");
            if (METHOD_QUERY_FACE_DETECTION_MODE != null && !METHOD_QUERY_FACE_DETECTION_MODE.isAccessible()) {
                METHOD_QUERY_FACE_DETECTION_MODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        QUERY_FACE_DETECTION_MODE_CHECKED = true;
        QUERY_FACE_DETECTION_MODE_SUPPORT = METHOD_QUERY_FACE_DETECTION_MODE == null ? false : true;

        return QUERY_FACE_DETECTION_MODE_SUPPORT;
    }

    /**
     * Returns the face detection modes as an unchecked List<String>, or null when the method is
     * unsupported or the call failed.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedFaceDetectionModes(Object p) {

        List<String> list = null;
        if (isSupportQueryFaceDetectionMode()) {
            try {
                list = (List<String>) METHOD_QUERY_FACE_DETECTION_MODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Cache for Parameters.setFaceDetectionMode(String).
     */
    private static boolean SET_FACE_DETECTION_SUPPORT = false;
    private static boolean SET_FACE_DETECTION_CHECKED = false;
    private static Method METHOD_SET_FACE_DETECTION = null;

    public static boolean isSupportSetFaceDetection() {
        if (SET_FACE_DETECTION_CHECKED)
            return SET_FACE_DETECTION_SUPPORT;

        try {
            METHOD_SET_FACE_DETECTION = Camera.Parameters.class.getMethod("setFaceDetectionMode", String.class);
            if (METHOD_SET_FACE_DETECTION != null && !METHOD_SET_FACE_DETECTION.isAccessible()) {
                METHOD_SET_FACE_DETECTION.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_FACE_DETECTION_CHECKED = true;
        SET_FACE_DETECTION_SUPPORT = METHOD_SET_FACE_DETECTION == null ? false : true;

        return SET_FACE_DETECTION_SUPPORT;
    }

    /**
     * Forwards mode to setFaceDetectionMode on p; the string is not checked against
     * getSupportedFaceDetectionModes.
     */
    public static void setFaceDetectionMode(Object p, String mode) {
        if (isSupportSetFaceDetection()) {
            try {
                METHOD_SET_FACE_DETECTION.invoke(p, mode);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getSupportedSmileDetectionModes().
     */
    private static boolean QUERY_SMILE_DETECTION_MODE_SUPPORT = false;
    private static boolean QUERY_SMILE_DETECTION_MODE_CHECKED = false;
    private static Method METHOD_QUERY_SMILE_DETECTION_MODE = null;

    public static boolean isSupportQuerySmileDetectionMode() {
        if (QUERY_SMILE_DETECTION_MODE_CHECKED)
            return QUERY_SMILE_DETECTION_MODE_SUPPORT;

        try {
            METHOD_QUERY_SMILE_DETECTION_MODE = Camera.Parameters.class.getMethod("getSupportedSmileDetectionModes");
            if (METHOD_QUERY_SMILE_DETECTION_MODE != null && !METHOD_QUERY_SMILE_DETECTION_MODE.isAccessible()) {
                METHOD_QUERY_SMILE_DETECTION_MODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        QUERY_SMILE_DETECTION_MODE_CHECKED = true;
        QUERY_SMILE_DETECTION_MODE_SUPPORT = METHOD_QUERY_SMILE_DETECTION_MODE == null ? false : true;

        return QUERY_SMILE_DETECTION_MODE_SUPPORT;
    }

    /**
     * Returns an unchecked List<String> of smile detection modes, or null when unsupported or
     * failed.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedSmileDetectionModes(Object p) {
        List<String> list = null;

        if (isSupportQuerySmileDetectionMode()) {

            try {
                list = (List<String>) METHOD_QUERY_SMILE_DETECTION_MODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Cache for Parameters.setSmileDetectionMode(String).
     */
    private static boolean SET_SMILE_DETECTION_SUPPORT = false;
    private static boolean SET_SMILE_DETECTION_CHECKED = false;
    private static Method METHOD_SET_SMILE_DETECTION = null;

    public static boolean isSupportSetSmileDetection() {
        if (SET_SMILE_DETECTION_CHECKED)
            return SET_SMILE_DETECTION_SUPPORT;

        try {
            METHOD_SET_SMILE_DETECTION = Camera.Parameters.class.getMethod("setSmileDetectionMode", String.class);
            if (METHOD_SET_SMILE_DETECTION != null && !METHOD_SET_SMILE_DETECTION.isAccessible()) {
                METHOD_SET_SMILE_DETECTION.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_SMILE_DETECTION_CHECKED = true;
        SET_SMILE_DETECTION_SUPPORT = METHOD_SET_SMILE_DETECTION == null ? false : true;

        return SET_SMILE_DETECTION_SUPPORT;
    }

    /**
     * value is not checked against the supported list; an unsupported string is handed to the
     * target as is.
     */
    public static void setSmileDetectionMode(Object p, String value) {
        if (isSupportSetSmileDetection()) {
            try {
                METHOD_SET_SMILE_DETECTION.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getSmileDetectionMode().
     */
    private static boolean GET_SMILE_DETECTION_SUPPORT = false;
    private static boolean GET_SMILE_DETECTION_CHECKED = false;
    private static Method METHOD_GET_SMILE_DETECTION = null;

    public static boolean isSupportGetSmileDetection() {
        if (GET_SMILE_DETECTION_CHECKED)
            return GET_SMILE_DETECTION_SUPPORT;

        try {
            METHOD_GET_SMILE_DETECTION = Camera.Parameters.class.getMethod("getSmileDetectionMode");
            if (METHOD_GET_SMILE_DETECTION != null && !METHOD_GET_SMILE_DETECTION.isAccessible()) {
                METHOD_GET_SMILE_DETECTION.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_SMILE_DETECTION_CHECKED = true;
        GET_SMILE_DETECTION_SUPPORT = METHOD_GET_SMILE_DETECTION == null ? false : true;

        return GET_SMILE_DETECTION_SUPPORT;
    }

    /**
     * Returns the current smile detection mode, or an empty string when the getter is missing or
     * fails.
     */
    public static String getSmileDetectionMode(Object p) {
        String str = "";
        if (isSupportGetSmileDetection()) {
            try {
                str = (String) METHOD_GET_SMILE_DETECTION.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Cache for Parameters.getSupportedBlinkDetectionModes().
     */
    private static boolean QUERY_BLINK_DETECTION_MODE_SUPPORT = false;
    private static boolean QUERY_BLINK_DETECTION_MODE_CHECKED = false;
    private static Method METHOD_QUERY_BLINK_DETECTION_MODE = null;

    public static boolean isSupportQueryBlinkDetectionMode() {
        if (QUERY_BLINK_DETECTION_MODE_CHECKED)
            return QUERY_BLINK_DETECTION_MODE_SUPPORT;

        try {
            METHOD_QUERY_BLINK_DETECTION_MODE = Camera.Parameters.class.getMethod("getSupportedBlinkDetectionModes");
            if (METHOD_QUERY_BLINK_DETECTION_MODE != null && !METHOD_QUERY_BLINK_DETECTION_MODE.isAccessible()) {
                METHOD_QUERY_BLINK_DETECTION_MODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        QUERY_BLINK_DETECTION_MODE_CHECKED = true;
        QUERY_BLINK_DETECTION_MODE_SUPPORT = METHOD_QUERY_BLINK_DETECTION_MODE == null ? false : true;

        return QUERY_BLINK_DETECTION_MODE_SUPPORT;
    }

    /**
     * Returns the blink detection modes as an unchecked List<String>, or null.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedBlinkDetectionModes(Object p) {
        List<String> list = null;
        if (isSupportQueryBlinkDetectionMode()) {

            try {
                list = (List<String>) METHOD_QUERY_BLINK_DETECTION_MODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Cache for Parameters.setBlinkDetectionMode(String).
     */
    private static boolean SET_BLINK_DETECTION_SUPPORT = false;
    private static boolean SET_BLINK_DETECTION_CHECKED = false;
    private static Method METHOD_SET_BLINK_DETECTION = null;

    public static boolean isSupportSetBlinkDetection() {
        if (SET_BLINK_DETECTION_CHECKED)
            return SET_BLINK_DETECTION_SUPPORT;

        try {
            METHOD_SET_BLINK_DETECTION = Camera.Parameters.class.getMethod("setBlinkDetectionMode", String.class);
            if (METHOD_SET_BLINK_DETECTION != null && !METHOD_SET_BLINK_DETECTION.isAccessible()) {
                METHOD_SET_BLINK_DETECTION.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_BLINK_DETECTION_CHECKED = true;
        SET_BLINK_DETECTION_SUPPORT = METHOD_SET_BLINK_DETECTION == null ? false : true;

        return SET_BLINK_DETECTION_SUPPORT;
    }

    /**
     * p must be a Camera.Parameters; value is passed through unchanged and the outcome is not
     * reported.
     */
    public static void setBlinkDetectionMode(Object p, String value) {
        if (isSupportSetBlinkDetection()) {
            try {
                METHOD_SET_BLINK_DETECTION.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getBlinkDetectionMode().
     */
    private static boolean GET_BLINK_DETECTION_SUPPORT = false;
    private static boolean GET_BLINK_DETECTION_CHECKED = false;
    private static Method METHOD_GET_BLINK_DETECTION = null;

    public static boolean isSupportGetBlinkDetection() {
        if (GET_BLINK_DETECTION_CHECKED)
            return GET_BLINK_DETECTION_SUPPORT;

        try {
            METHOD_GET_BLINK_DETECTION = Camera.Parameters.class.getMethod("getBlinkDetectionMode");
            if (METHOD_GET_BLINK_DETECTION != null && !METHOD_GET_BLINK_DETECTION.isAccessible()) {
                METHOD_GET_BLINK_DETECTION.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_BLINK_DETECTION_CHECKED = true;
        GET_BLINK_DETECTION_SUPPORT = METHOD_GET_BLINK_DETECTION == null ? false : true;

        return GET_BLINK_DETECTION_SUPPORT;
    }
    
    /**
     * Returns the current blink mode string, or an empty string on absence or failure.
     */
    public static String getBlinkDetectionMode(Object p) {
    	String str = "";
        if (isSupportGetBlinkDetection()) {
            try {
                str = (String) METHOD_GET_BLINK_DETECTION.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return str;
    }
    
    /**
     * Cache for Parameters.getSupportedHDRModes().
     */
    private static boolean QUERY_HDR_MODE_SUPPORT = false;
    private static boolean QUERY_HDR_MODE_CHECKED = false;
    private static Method METHOD_QUERY_HDR_MODE = null;

    public static boolean isSupportQueryHDRMode() {
        if (QUERY_HDR_MODE_CHECKED)
            return QUERY_HDR_MODE_SUPPORT;

        try {
            // The lookup name uses upper-case HDR and must match exactly.
            METHOD_QUERY_HDR_MODE = Camera.Parameters.class.getMethod("getSupportedHDRModes");
            if (METHOD_QUERY_HDR_MODE != null && !METHOD_QUERY_HDR_MODE.isAccessible()) {
                METHOD_QUERY_HDR_MODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        QUERY_HDR_MODE_CHECKED = true;
        QUERY_HDR_MODE_SUPPORT = METHOD_QUERY_HDR_MODE == null ? false : true;

        return QUERY_HDR_MODE_SUPPORT;
    }

    /**
     * Returns the HDR modes as an unchecked List<String>, or null.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedHDRModes(Object p) {
        List<String> list = null;

        if (isSupportQueryHDRMode()) {

            try {
                list = (List<String>) METHOD_QUERY_HDR_MODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Cache for Parameters.setHDRMode(String).
     */
    private static boolean SET_HDR_MODE_SUPPORT = false;
    private static boolean SET_HDR_MODE_CHECKED = false;
    private static Method METHOD_SET_HDR_MODE = null;

    public static boolean isSupportSetHDRMode() {
        if (SET_HDR_MODE_CHECKED)
            return SET_HDR_MODE_SUPPORT;

        try {
            METHOD_SET_HDR_MODE = Camera.Parameters.class.getMethod("setHDRMode", String.class);
            if (METHOD_SET_HDR_MODE != null && !METHOD_SET_HDR_MODE.isAccessible()) {
                METHOD_SET_HDR_MODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_HDR_MODE_CHECKED = true;
        SET_HDR_MODE_SUPPORT = METHOD_SET_HDR_MODE == null ? false : true;

        return SET_HDR_MODE_SUPPORT;
    }

    /**
     * Forwards value to setHDRMode on p; failures are printed and otherwise ignored.
     */
    public static void setHDRMode(Object p, String value) {
        if (isSupportSetHDRMode()) {
            try {
                METHOD_SET_HDR_MODE.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getHDRMode().
     */
    private static boolean GET_HDR_MODE_SUPPORT = false;
    private static boolean GET_HDR_MODE_CHECKED = false;
    private static Method METHOD_GET_HDR_MODE = null;

    public static boolean isSupportGetHDRMode() {
        if (GET_HDR_MODE_CHECKED)
            return GET_HDR_MODE_SUPPORT;

        try {
            METHOD_GET_HDR_MODE = Camera.Parameters.class.getMethod("getHDRMode");
            if (METHOD_GET_HDR_MODE != null && !METHOD_GET_HDR_MODE.isAccessible()) {
                METHOD_GET_HDR_MODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_HDR_MODE_CHECKED = true;
        GET_HDR_MODE_SUPPORT = METHOD_GET_HDR_MODE == null ? false : true;

        return GET_HDR_MODE_SUPPORT;
    }

    /**
     * Returns the current HDR mode string, or an empty string when unsupported or failed.
     */
    public static String getHDRMode(Object p) {
        String str = "";
        if (isSupportGetHDRMode()) {
            try {
                str = (String) METHOD_GET_HDR_MODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Cache for Parameters.getSupportedColorEffects().
     */
    private static boolean QUERY_COLOR_EFFECT_SUPPORT = false;
    private static boolean QUERY_COLOR_EFFECT_CHECKED = false;
    private static Method METHOD_QUERY_COLOR_EFFECT = null;

    public static boolean isSupportQueryColorEffect() {
        if (QUERY_COLOR_EFFECT_CHECKED)
            return QUERY_COLOR_EFFECT_SUPPORT;

        try {
            // getMethod also finds public methods inherited from a superclass, so this succeeds
            // whether Parameters declares the method itself or inherits it. The field probes here,
            // which use getDeclaredField, differ on exactly that point.
            METHOD_QUERY_COLOR_EFFECT = Camera.Parameters.class.getMethod("getSupportedColorEffects");
            if (METHOD_QUERY_COLOR_EFFECT != null && !METHOD_QUERY_COLOR_EFFECT.isAccessible()) {
                METHOD_QUERY_COLOR_EFFECT.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        QUERY_COLOR_EFFECT_CHECKED = true;
        QUERY_COLOR_EFFECT_SUPPORT = METHOD_QUERY_COLOR_EFFECT == null ? false : true;

        return QUERY_COLOR_EFFECT_SUPPORT;
    }

    /**
     * Returns the color effects as an unchecked List<String>, or null when the method is absent or
     * the call fails.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedColorEffects(Object p) {

        List<String> list = null;

        if (isSupportQueryColorEffect()) {

            try {
                list = (List<String>) METHOD_QUERY_COLOR_EFFECT.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }

        return list;
    }

    /**
     * Cache for Parameters.setColorEffect(String).
     */
    private static boolean SET_COLOR_EFFECT_SUPPORT = false;
    private static boolean SET_COLOR_EFFECT_CHECKED = false;
    private static Method METHOD_SET_COLOR_EFFECT = null;

    public static boolean isSupportSetColorEffect() {
        if (SET_COLOR_EFFECT_CHECKED)
            return SET_COLOR_EFFECT_SUPPORT;

        try {
            METHOD_SET_COLOR_EFFECT = Camera.Parameters.class.getMethod("setColorEffect", String.class);
            if (METHOD_SET_COLOR_EFFECT != null && !METHOD_SET_COLOR_EFFECT.isAccessible()) {
                METHOD_SET_COLOR_EFFECT.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_COLOR_EFFECT_CHECKED = true;
        SET_COLOR_EFFECT_SUPPORT = METHOD_SET_COLOR_EFFECT == null ? false : true;

        return SET_COLOR_EFFECT_SUPPORT;
    }

    /**
     * Calls setColorEffect(value) on p; the value is not compared with getSupportedColorEffects.
     */
    public static void setColorEffect(Object p, String value) {
        if (isSupportSetColorEffect()) {
            try {
                METHOD_SET_COLOR_EFFECT.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getColorEffect().
     */
    private static boolean GET_COLOR_EFFECT_SUPPORT = false;
    private static boolean GET_COLOR_EFFECT_CHECKED = false;
    private static Method METHOD_GET_COLOR_EFFECT = null;

    public static boolean isSupportGetColorEffect() {
        if (GET_COLOR_EFFECT_CHECKED)
            return GET_COLOR_EFFECT_SUPPORT;

        try {
            METHOD_GET_COLOR_EFFECT = Camera.Parameters.class.getMethod("getColorEffect");
            if (METHOD_GET_COLOR_EFFECT != null && !METHOD_GET_COLOR_EFFECT.isAccessible()) {
                METHOD_GET_COLOR_EFFECT.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_COLOR_EFFECT_CHECKED = true;
        GET_COLOR_EFFECT_SUPPORT = METHOD_GET_COLOR_EFFECT == null ? false : true;

        return GET_COLOR_EFFECT_SUPPORT;
    }

    /**
     * Returns the current color effect, or an empty string on absence or failure.
     */
    public static String getColorEffect(Object p) {
        String str = "";

        if (isSupportGetColorEffect()) {
            try {
                str = (String) METHOD_GET_COLOR_EFFECT.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }

        return str;
    }

    /**
     * Cache for Parameters.getMaxSharpness().
     */
    private static boolean GET_MAX_SHARPNESS_SUPPORT = false;
    private static boolean GET_MAX_SHARPNESS_CHECKED = false;
    private static Method METHOD_GET_MAX_SHARPNESS = null;

    public static boolean isSupportGetMaxSharpness() {
        if (GET_MAX_SHARPNESS_CHECKED)
            return GET_MAX_SHARPNESS_SUPPORT;

        try {
            METHOD_GET_MAX_SHARPNESS = Camera.Parameters.class.getMethod("getMaxSharpness");
            if (METHOD_GET_MAX_SHARPNESS != null && !METHOD_GET_MAX_SHARPNESS.isAccessible()) {
                METHOD_GET_MAX_SHARPNESS.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_MAX_SHARPNESS_CHECKED = true;
        GET_MAX_SHARPNESS_SUPPORT = METHOD_GET_MAX_SHARPNESS == null ? false : true;

        return GET_MAX_SHARPNESS_SUPPORT;
    }

    /**
     * Returns getMaxSharpness() as an int, or 0 when the method is absent or the call fails. The
     * int comes back boxed as an Integer and the cast unboxes it. A real maximum of 0 and the
     * fallback look the same; isSupportGetMaxSharpness tells them apart.
     */
    public static int getMaxSharpness(Object p) {

        int num = 0;

        if (isSupportGetMaxSharpness()) {
            try {
                num = (Integer) METHOD_GET_MAX_SHARPNESS.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return num;
    }

    /**
     * Cache for Parameters.setSharpness(int).
     */
    private static boolean SET_SHARPNESS_SUPPORT = false;
    private static boolean SET_SHARPNESS_CHECKED = false;
    private static Method METHOD_SET_SHARPNESS = null;

    public static boolean isSupportSetSharpness() {
        if (SET_SHARPNESS_CHECKED)
            return SET_SHARPNESS_SUPPORT;

        try {
            METHOD_SET_SHARPNESS = Camera.Parameters.class.getMethod("setSharpness", int.class);
            if (METHOD_SET_SHARPNESS != null && !METHOD_SET_SHARPNESS.isAccessible()) {
                METHOD_SET_SHARPNESS.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_SHARPNESS_CHECKED = true;
        SET_SHARPNESS_SUPPORT = METHOD_SET_SHARPNESS == null ? false : true;

        return SET_SHARPNESS_SUPPORT;
    }

    /**
     * Passes value unchanged with no clamp to getMaxSharpness. For example, 12 with a maximum of
     * 10 is sent as 12.
     */
    public static void setSharpness(Object p, int value) {
        if (isSupportSetSharpness()) {
            try {
                METHOD_SET_SHARPNESS.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getSharpness(). Unlike most Method caches here, the Method field is
     * named GET_SHARPNESS without the METHOD_ prefix.
     */
    private static boolean GET_SHARPNESS_SUPPORT = false;
    private static boolean GET_SHARPNESS_CHECKED = false;
    private static Method GET_SHARPNESS = null;

    /**
     * Private, so only getSharpness consults it; callers cannot ask first whether the getter
     * exists.
     */
    private static boolean isGetSharpnessSupport() {
        if (GET_SHARPNESS_CHECKED)
            return GET_SHARPNESS_SUPPORT;

        try {
            GET_SHARPNESS = Camera.Parameters.class.getMethod("getSharpness");
            if (GET_SHARPNESS != null && !GET_SHARPNESS.isAccessible()) {
                GET_SHARPNESS.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_SHARPNESS_CHECKED = true;
        GET_SHARPNESS_SUPPORT = GET_SHARPNESS == null ? false : true;

        return GET_SHARPNESS_SUPPORT;
    }

    /**
     * Returns the current sharpness, or 0 when the method is unsupported, the call failed or the
     * result was null.
     */
    public static int getSharpness(Object p) {
        int value = 0;
        if (isGetSharpnessSupport()) {
            try {
                // A method declared to return int always comes back as a non-null Integer. The
                // null test only matters if the target returns a reference type; when that returns
                // null, the result stays 0.
                Integer obj = (Integer) GET_SHARPNESS.invoke(p);
                if (obj != null) {
                    value = obj;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        return value;
    }

    /**
     * Cache for Parameters.getMaxContrast().
     */
    private static boolean GET_MAX_CONTRAST_SUPPORT = false;
    private static boolean GET_MAX_CONTRAST_CHECKED = false;
    private static Method METHOD_GET_MAX_CONTRAST = null;

    public static boolean isSupportGetMaxContrast() {
        if (GET_MAX_CONTRAST_CHECKED)
            return GET_MAX_CONTRAST_SUPPORT;

        try {
            METHOD_GET_MAX_CONTRAST = Camera.Parameters.class.getMethod("getMaxContrast");
            if (METHOD_GET_MAX_CONTRAST != null && !METHOD_GET_MAX_CONTRAST.isAccessible()) {
                METHOD_GET_MAX_CONTRAST.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_MAX_CONTRAST_CHECKED = true;
        GET_MAX_CONTRAST_SUPPORT = METHOD_GET_MAX_CONTRAST == null ? false : true;

        return GET_MAX_CONTRAST_SUPPORT;
    }

    /**
     * Same boxing and 0 fallback as getMaxSharpness, so 0 cannot by itself signal absence.
     */
    public static int getMaxContrast(Object p) {

        int num = 0;

        if (isSupportGetMaxContrast()) {
            try {
                num = (Integer) METHOD_GET_MAX_CONTRAST.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return num;
    }

    /**
     * Cache for Parameters.setContrast(int).
     */
    private static boolean SET_CONTRAST_SUPPORT = false;
    private static boolean SET_CONTRAST_CHECKED = false;
    private static Method METHOD_SET_CONTRAST = null;

    public static boolean isSupportSetContrast() {
        if (SET_CONTRAST_CHECKED)
            return SET_CONTRAST_SUPPORT;

        try {
            METHOD_SET_CONTRAST = Camera.Parameters.class.getMethod("setContrast", int.class);
            if (METHOD_SET_CONTRAST != null && !METHOD_SET_CONTRAST.isAccessible()) {
                METHOD_SET_CONTRAST.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_CONTRAST_CHECKED = true;
        SET_CONTRAST_SUPPORT = METHOD_SET_CONTRAST == null ? false : true;

        return SET_CONTRAST_SUPPORT;
    }

    /**
     * value is not clamped against getMaxContrast; it reaches setContrast exactly as given.
     */
    public static void setContrast(Object p, int value) {
        if (isSupportSetContrast()) {
            try {
                METHOD_SET_CONTRAST.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getContrast(), named like the sharpness getter cache without the
     * METHOD_ prefix.
     */
    private static boolean GET_CONTRAST_SUPPORT = false;
    private static boolean GET_CONTRAST_CHECKED = false;
    private static Method GET_CONTRAST = null;

    /**
     * Private; only getContrast uses it.
     */
    private static boolean isGetContrastSupport() {
        if (GET_CONTRAST_CHECKED)
            return GET_CONTRAST_SUPPORT;

        try {
            GET_CONTRAST = Camera.Parameters.class.getMethod("getContrast");
            if (GET_CONTRAST != null && !GET_CONTRAST.isAccessible()) {
                GET_CONTRAST.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_CONTRAST_CHECKED = true;
        GET_CONTRAST_SUPPORT = GET_CONTRAST == null ? false : true;

        return GET_CONTRAST_SUPPORT;
    }

    /**
     * Returns the current contrast, or 0 when the method is missing, the call fails or it yields
     * null.
     */
    public static int getContrast(Object p) {
        int value = 0;
        if (isGetContrastSupport()) {
            try {
                Integer obj = (Integer) GET_CONTRAST.invoke(p);
                if (obj != null) {
                    value = obj;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        return value;
    }

    /**
     * Cache for Parameters.getMaxSaturation().
     */
    private static boolean GET_MAX_SATURATION_SUPPORT = false;
    private static boolean GET_MAX_SATURATION_CHECKED = false;
    private static Method METHOD_GET_MAX_SATURATION = null;

    public static boolean isSupportGetMaxSatuation() {
        if (GET_MAX_SATURATION_CHECKED)
            return GET_MAX_SATURATION_SUPPORT;

        try {
            // The looked-up name is getMaxSaturation; the check method's own name plays no part in
            // the lookup.
            METHOD_GET_MAX_SATURATION = Camera.Parameters.class.getMethod("getMaxSaturation");
            if (METHOD_GET_MAX_SATURATION != null && !METHOD_GET_MAX_SATURATION.isAccessible()) {
                METHOD_GET_MAX_SATURATION.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_MAX_SATURATION_CHECKED = true;
        GET_MAX_SATURATION_SUPPORT = METHOD_GET_MAX_SATURATION == null ? false : true;

        return GET_MAX_SATURATION_SUPPORT;
    }

    /**
     * Returns getMaxSaturation() as an int, or 0 when absent or failed, with the same unboxing as
     * the other maximum getters.
     */
    public static int getMaxSaturation(Object p) {

        int num = 0;

        if (isSupportGetMaxSatuation()) {
            try {
                num = (Integer) METHOD_GET_MAX_SATURATION.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return num;
    }

    /**
     * Cache for Parameters.setSaturation(int), filled by isSupportSetSatuation.
     */
    private static boolean SET_SATUATION_SUPPORT = false;
    private static boolean SET_SATUATION_CHECKED = false;
    private static Method METHOD_SET_SATUATION = null;

    public static boolean isSupportSetSatuation() {
        if (SET_SATUATION_CHECKED)
            return SET_SATUATION_SUPPORT;

        try {
            METHOD_SET_SATUATION = Camera.Parameters.class.getMethod("setSaturation", int.class);
            if (METHOD_SET_SATUATION != null && !METHOD_SET_SATUATION.isAccessible()) {
                METHOD_SET_SATUATION.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_SATUATION_CHECKED = true;
        SET_SATUATION_SUPPORT = METHOD_SET_SATUATION == null ? false : true;

        return SET_SATUATION_SUPPORT;
    }

    /**
     * Passes value unchanged, with no clamp against getMaxSaturation.
     */
    public static void setSaturation(Object p, int value) {
        if (isSupportSetSatuation()) {
            try {
                METHOD_SET_SATUATION.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getSaturation(), private to getSaturation.
     */
    private static boolean GET_SATURATION_SUPPORT = false;
    private static boolean GET_SATURATION_CHECKED = false;
    private static Method GET_SATURATION = null;

    private static boolean isGetSaturationSupport() {
        if (GET_SATURATION_CHECKED)
            return GET_SATURATION_SUPPORT;

        try {
            GET_SATURATION = Camera.Parameters.class.getMethod("getSaturation");
            if (GET_SATURATION != null && !GET_SATURATION.isAccessible()) {
                GET_SATURATION.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_SATURATION_CHECKED = true;
        GET_SATURATION_SUPPORT = GET_SATURATION == null ? false : true;

        return GET_SATURATION_SUPPORT;
    }

    /**
     * Returns the current saturation, or 0 when unsupported, failed or null; the null test works
     * as in getSharpness.
     */
    public static int getSaturation(Object p) {
        int value = 0;
        if (isGetSaturationSupport()) {
            try {
                Integer obj = (Integer) GET_SATURATION.invoke(p);
                if (obj != null) {
                    value = obj;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        return value;
    }

    /**
     * Cache for Parameters.getMaxBrightness().
     */
    private static boolean GET_MAX_BRIGHTNESS_SUPPORT = false;
    private static boolean GET_MAX_BRIGHTNESS_CHECKED = false;
    private static Method METHOD_GET_MAX_BRIGHTNESS = null;

    public static boolean isSupportGetMaxBrightness() {
        if (GET_MAX_BRIGHTNESS_CHECKED)
            return GET_MAX_BRIGHTNESS_SUPPORT;

        try {
            METHOD_GET_MAX_BRIGHTNESS = Camera.Parameters.class.getMethod("getMaxBrightness");
            if (METHOD_GET_MAX_BRIGHTNESS != null && !METHOD_GET_MAX_BRIGHTNESS.isAccessible()) {
                METHOD_GET_MAX_BRIGHTNESS.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_MAX_BRIGHTNESS_CHECKED = true;
        GET_MAX_BRIGHTNESS_SUPPORT = METHOD_GET_MAX_BRIGHTNESS == null ? false : true;

        return GET_MAX_BRIGHTNESS_SUPPORT;
    }

    /**
     * Returns getMaxBrightness() as an int, or 0 when absent or failed.
     */
    public static int getMaxBrightness(Object p) {

        int num = 0;

        if (isSupportGetMaxBrightness()) {
            try {
                num = (Integer) METHOD_GET_MAX_BRIGHTNESS.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return num;
    }

    /**
     * Cache for Parameters.setBrightness(int).
     */
    private static boolean SET_BRIGHTNESS_SUPPORT = false;
    private static boolean SET_BRIGHTNESS_CHECKED = false;
    private static Method METHOD_SET_BRIGHTNESS = null;

    public static boolean isSupportSetBrightness() {
        if (SET_BRIGHTNESS_CHECKED)
            return SET_BRIGHTNESS_SUPPORT;

        try {
            METHOD_SET_BRIGHTNESS = Camera.Parameters.class.getMethod("setBrightness", int.class);
            if (METHOD_SET_BRIGHTNESS != null && !METHOD_SET_BRIGHTNESS.isAccessible()) {
                METHOD_SET_BRIGHTNESS.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_BRIGHTNESS_CHECKED = true;
        SET_BRIGHTNESS_SUPPORT = METHOD_SET_BRIGHTNESS == null ? false : true;

        return SET_BRIGHTNESS_SUPPORT;
    }

    /**
     * value reaches setBrightness unclamped; a range limit, if any, belongs to the target.
     */
    public static void setBrightness(Object p, int value) {
        if (isSupportSetBrightness()) {
            try {
                METHOD_SET_BRIGHTNESS.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getBrightness(); unlike the sharpness, contrast and saturation getter
     * caches, this one keeps the METHOD_ prefix.
     */
    private static boolean GET_BRIGHTNESS_SUPPORT = false;
    private static boolean GET_BRIGHTNESS_CHECKED = false;
    private static Method METHOD_GET_BRIGHTNESS = null;

    /**
     * Private; only getBrightness reaches it.
     */
    private static boolean isGetBrightnessSupport() {
        if (GET_BRIGHTNESS_CHECKED)
            return GET_BRIGHTNESS_SUPPORT;

        try {
            METHOD_GET_BRIGHTNESS = Camera.Parameters.class.getMethod("getBrightness");
            if (METHOD_GET_BRIGHTNESS != null && !METHOD_GET_BRIGHTNESS.isAccessible()) {
                METHOD_GET_BRIGHTNESS.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_BRIGHTNESS_CHECKED = true;
        GET_BRIGHTNESS_SUPPORT = METHOD_GET_BRIGHTNESS == null ? false : true;

        return GET_BRIGHTNESS_SUPPORT;
    }

    /**
     * Returns the current brightness, or 0 when unsupported, failed or null.
     */
    public static int getBrightness(Object p) {
        int value = 0;
        if (isGetBrightnessSupport()) {
            try {
                Integer obj = (Integer) METHOD_GET_BRIGHTNESS.invoke(p);
                if (obj != null) {
                    value = obj;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        return value;
    }

    /**
     * Cache for Parameters.getSupportedDenoiseModes().
     */
    private static boolean QUERY_DENOISE_MODE_SUPPORT = false;
    private static boolean QUERY_DENOISE_MODE_CHECKED = false;
    private static Method METHOD_QUERY_DENOISE_MODE = null;

    /**
     * isSupportDenoise answers only whether getSupportedDenoiseModes exists. Whether setDenoise
     * exists is a separate probe, so one may be true while the other is false.
     */
    public static boolean isSupportDenoise() {
        if (QUERY_DENOISE_MODE_CHECKED)
            return QUERY_DENOISE_MODE_SUPPORT;

        try {
            METHOD_QUERY_DENOISE_MODE = Camera.Parameters.class.getMethod("getSupportedDenoiseModes");
            if (METHOD_QUERY_DENOISE_MODE != null && !METHOD_QUERY_DENOISE_MODE.isAccessible()) {
                METHOD_QUERY_DENOISE_MODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        QUERY_DENOISE_MODE_CHECKED = true;
        QUERY_DENOISE_MODE_SUPPORT = METHOD_QUERY_DENOISE_MODE == null ? false : true;

        return QUERY_DENOISE_MODE_SUPPORT;
    }

    /**
     * Returns the denoise modes as an unchecked List<String>, or null.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedDenoiseModes(Object p) {
        List<String> list = null;
        if (isSupportDenoise()) {
            try {
                list = (List<String>) METHOD_QUERY_DENOISE_MODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Cache for Parameters.setDenoise(String), checked by isSupportSetDenoise.
     */
    private static boolean SET_DENOISE_SUPPORT = false;
    private static boolean SET_DENOISE_CHECKED = false;
    private static Method METHOD_SET_DENOISE = null;

    public static boolean isSupportSetDenoise() {
        if (SET_DENOISE_CHECKED)
            return SET_DENOISE_SUPPORT;

        try {
            METHOD_SET_DENOISE = Camera.Parameters.class.getMethod("setDenoise", String.class);
            if (METHOD_SET_DENOISE != null && !METHOD_SET_DENOISE.isAccessible()) {
                METHOD_SET_DENOISE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_DENOISE_CHECKED = true;
        SET_DENOISE_SUPPORT = METHOD_SET_DENOISE == null ? false : true;

        return SET_DENOISE_SUPPORT;
    }

    /**
     * Calls setDenoise(value) on p only when isSupportSetDenoise is true, regardless of what
     * isSupportDenoise reports.
     */
    public static void setDenoise(Object p, String value) {
        if (isSupportSetDenoise()) {
            try {
                METHOD_SET_DENOISE.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getSupportedTouchAfAec().
     */
    private static boolean QUERY_TOUCHAFAEC_SUPPORT = false;
    private static boolean QUERY_TOUCHAFAEC_CHECKED = false;
    private static Method METHOD_QUERY_TOUCHAFAEC_MODE = null;

    public static boolean isSupportQueryTouchAfAec() {
        if (QUERY_TOUCHAFAEC_CHECKED)
            return QUERY_TOUCHAFAEC_SUPPORT;

        try {
            METHOD_QUERY_TOUCHAFAEC_MODE = Camera.Parameters.class.getMethod("getSupportedTouchAfAec");
            if (METHOD_QUERY_TOUCHAFAEC_MODE != null && !METHOD_QUERY_TOUCHAFAEC_MODE.isAccessible()) {
                METHOD_QUERY_TOUCHAFAEC_MODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        QUERY_TOUCHAFAEC_CHECKED = true;
        QUERY_TOUCHAFAEC_SUPPORT = METHOD_QUERY_TOUCHAFAEC_MODE == null ? false : true;

        return QUERY_TOUCHAFAEC_SUPPORT;
    }

    /**
     * Returns the values from getSupportedTouchAfAec as an unchecked List<String>, or null.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedTouchAfAec(Object p) {
        List<String> list = null;
        if (isSupportQueryTouchAfAec()) {
            try {
                list = (List<String>) METHOD_QUERY_TOUCHAFAEC_MODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Cache for Parameters.setTouchAfAec(String).
     */
    private static boolean SET_TOUCHAFAEC_SUPPORT = false;
    private static boolean SET_TOUCHAFAEC_CHECKED = false;
    private static Method METHOD_SET_TOUCHAFAEC = null;

    public static boolean isSupportSetTouchAfAec() {
        if (SET_TOUCHAFAEC_CHECKED)
            return SET_TOUCHAFAEC_SUPPORT;

        try {
            METHOD_SET_TOUCHAFAEC = Camera.Parameters.class.getMethod("setTouchAfAec", String.class);
            if (METHOD_SET_TOUCHAFAEC != null && !METHOD_SET_TOUCHAFAEC.isAccessible()) {
                METHOD_SET_TOUCHAFAEC.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_TOUCHAFAEC_CHECKED = true;
        SET_TOUCHAFAEC_SUPPORT = METHOD_SET_TOUCHAFAEC == null ? false : true;

        return SET_TOUCHAFAEC_SUPPORT;
    }

    /**
     * Forwards value to setTouchAfAec on p; failures are printed only.
     */
    public static void setTouchAfAec(Object p, String value) {
        if (isSupportSetTouchAfAec()) {
            try {
                METHOD_SET_TOUCHAFAEC.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for a field named TOUCH_AF_AEC_ON in Camera.Parameters, read by getTouchAfAecOnName.
     */
    private static Field FIELD_TOUCH_AF_AEC_ON = null;
    private static boolean TOUCH_AF_AEC_ON_SUPPORT = false;
    private static boolean TOUCH_AF_AEC_ON_CHECKED = false;

    public static boolean isTouchAfAecOnSupport() {
        if (TOUCH_AF_AEC_ON_CHECKED)
            return TOUCH_AF_AEC_ON_SUPPORT;

        try {
            // getDeclaredField, so only a field declared in Parameters itself counts, not one
            // inherited from a superclass.
            FIELD_TOUCH_AF_AEC_ON = Camera.Parameters.class.getDeclaredField("TOUCH_AF_AEC_ON");

            if (FIELD_TOUCH_AF_AEC_ON != null && !FIELD_TOUCH_AF_AEC_ON.isAccessible()) {
                FIELD_TOUCH_AF_AEC_ON.setAccessible(true);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        TOUCH_AF_AEC_ON_CHECKED = true;
        TOUCH_AF_AEC_ON_SUPPORT = FIELD_TOUCH_AF_AEC_ON == null ? false : true;

        return TOUCH_AF_AEC_ON_SUPPORT;
    }

    /**
     * Returns the String in TOUCH_AF_AEC_ON, or an empty string when the field is missing or
     * unreadable. Field.get ignores its argument for a static field.
     */
    public static String getTouchAfAecOnName() {
        String str = "";
        if (isTouchAfAecOnSupport()) {
            try {
                str = (String) FIELD_TOUCH_AF_AEC_ON.get(Camera.Parameters.class);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Cache for Parameters.getTouchAfAec().
     */
    private static boolean GET_TOUCHAFAEC_SUPPORT = false;
    private static boolean GET_TOUCHAFAEC_CHECKED = false;
    private static Method METHOD_GET_TOUCHAFAEC = null;

    public static boolean isSupportGetTouchAfAec() {
        if (GET_TOUCHAFAEC_CHECKED)
            return GET_TOUCHAFAEC_SUPPORT;

        try {
            METHOD_GET_TOUCHAFAEC = Camera.Parameters.class.getMethod("getTouchAfAec");
            if (METHOD_GET_TOUCHAFAEC != null && !METHOD_GET_TOUCHAFAEC.isAccessible()) {
                METHOD_GET_TOUCHAFAEC.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_TOUCHAFAEC_CHECKED = true;
        GET_TOUCHAFAEC_SUPPORT = METHOD_GET_TOUCHAFAEC == null ? false : true;

        return GET_TOUCHAFAEC_SUPPORT;
    }

    /**
     * Returns the current value of getTouchAfAec, or an empty string on absence or failure.
     */
    public static String getTouchAfAec(Object p) {
        String str = "";

        if (isSupportGetTouchAfAec()) {
            try {
                str = (String) METHOD_GET_TOUCHAFAEC.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Cache for a field named smile on Camera.Face, read by getFaceSmile.
     */
    private static boolean FACE_GET_SMILE_SUPPORT = false;
    private static boolean FACE_GET_SMILE_CHECKED = false;
    private static Field FIELD_FACE_SMILE = null;

    public static boolean isFaceSmileSupport() {
        if (FACE_GET_SMILE_CHECKED)
            return FACE_GET_SMILE_SUPPORT;

        try {
            // setAccessible runs outside the try block but behind the null test below, so a failed
            // lookup skips it instead of dereferencing null.
            FIELD_FACE_SMILE = Camera.Face.class.getDeclaredField("smile");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (FIELD_FACE_SMILE != null && !FIELD_FACE_SMILE.isAccessible()) {
            FIELD_FACE_SMILE.setAccessible(true);
        }

        FACE_GET_SMILE_CHECKED = true;
        FACE_GET_SMILE_SUPPORT = FIELD_FACE_SMILE == null ? false : true;

        return FACE_GET_SMILE_SUPPORT;
    }

    /**
     * Reads the smile int from face. If smile is an instance field, face must be a Camera.Face;
     * any other object raises IllegalArgumentException, which is caught, leaving 0. The fallback 0
     * is indistinguishable from a real 0, so isFaceSmileSupport is the way to tell absence apart.
     */
    public static int getFaceSmile(Object face) {
        int value = 0;
        if (isFaceSmileSupport()) {
            try {
                value = FIELD_FACE_SMILE.getInt(face);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Cache for a field named blink on Camera.Face, read by getFaceBlink.
     */
    private static boolean FACE_GET_BLINK_SUPPORT = false;
    private static boolean FACE_GET_BLINK_CHECKED = false;
    private static Field FIELD_FACE_BLINK = null;

    /**
     * Same shape as isFaceSmileSupport, for the Camera.Face field named blink.
     */
    public static boolean isFaceBlinkSupport() {
        if (FACE_GET_BLINK_CHECKED)
            return FACE_GET_BLINK_SUPPORT;

        try {
            FIELD_FACE_BLINK = Camera.Face.class.getDeclaredField("blink");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (FIELD_FACE_BLINK != null && !FIELD_FACE_BLINK.isAccessible()) {
            FIELD_FACE_BLINK.setAccessible(true);
        }

        FACE_GET_BLINK_CHECKED = true;
        FACE_GET_BLINK_SUPPORT = FIELD_FACE_BLINK == null ? false : true;

        return FACE_GET_BLINK_SUPPORT;
    }

    /**
     * Reads blink from p the way getFaceSmile reads smile. 0 comes back when the field is missing,
     * unreadable, or p is not an object that holds it.
     */
    public static int getFaceBlink(Object p) {
        int value = 0;
        if (isFaceBlinkSupport()) {
            try {
                value = FIELD_FACE_BLINK.getInt(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Cache for Parameters.getSupportedSkinToneEnhancementModes().
     */
    private static boolean METHOD_QUERY_SKINTONEENHANCEMENT_SUPPORTED = false;
    private static boolean METHOD_QUERY_SKINTONEENHANCEMENT_CHECKED = false;
    private static Method METHOD_QUERY_SKINTONEENHANCEMENT_MODES = null;

    public static boolean isSupportQuerySkinToneEnhancementModes() {
        if (METHOD_QUERY_SKINTONEENHANCEMENT_CHECKED) {
            return METHOD_QUERY_SKINTONEENHANCEMENT_SUPPORTED;
        }

        try {
            METHOD_QUERY_SKINTONEENHANCEMENT_MODES = Camera.Parameters.class.getMethod("getSupportedSkinToneEnhancementModes");
            if (METHOD_QUERY_SKINTONEENHANCEMENT_MODES != null && !METHOD_QUERY_SKINTONEENHANCEMENT_MODES.isAccessible()) {
                METHOD_QUERY_SKINTONEENHANCEMENT_MODES.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        METHOD_QUERY_SKINTONEENHANCEMENT_CHECKED = true;
        METHOD_QUERY_SKINTONEENHANCEMENT_SUPPORTED = METHOD_QUERY_SKINTONEENHANCEMENT_MODES == null ? false : true;

        return METHOD_QUERY_SKINTONEENHANCEMENT_SUPPORTED;
    }

    /**
     * Returns the skin tone enhancement modes as an unchecked List<String>, or null when
     * unsupported or failed.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedSkinToneEnhancementModes(Object p) {
        List<String> list = null;
        if (isSupportQuerySkinToneEnhancementModes()) {
            try {
                list = (List<String>) METHOD_QUERY_SKINTONEENHANCEMENT_MODES.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Cache for a no-argument sendHistogramData, searched on android.hardware.Camera rather than
     * on Camera.Parameters.
     */
    private static boolean SEND_HISTOGRAM_DATA_SUPPORT = false;
    private static boolean SEND_HISTOGRAM_DATA_CHECKED = false;
    private static Method METHOD_SEND_HISTOGRAM_DATA = null;

    public static boolean isSendHistogramDataSupport() {
        if (SEND_HISTOGRAM_DATA_CHECKED) {
            return SEND_HISTOGRAM_DATA_SUPPORT;
        }

        try {
            METHOD_SEND_HISTOGRAM_DATA = Camera.class.getMethod("sendHistogramData");
            if (METHOD_SEND_HISTOGRAM_DATA != null && !METHOD_SEND_HISTOGRAM_DATA.isAccessible()) {
                METHOD_SEND_HISTOGRAM_DATA.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SEND_HISTOGRAM_DATA_CHECKED = true;
        SEND_HISTOGRAM_DATA_SUPPORT = METHOD_SEND_HISTOGRAM_DATA == null ? false : true;

        return SEND_HISTOGRAM_DATA_SUPPORT;
    }

    /**
     * camera must be the android.hardware.Camera instance, not its Parameters. Passing a
     * Parameters object makes invoke throw IllegalArgumentException, which is caught and printed.
     */
    public static void sendHistogramData(Object camera) {
        if (isSendHistogramDataSupport()) {
            try {
                METHOD_SEND_HISTOGRAM_DATA.invoke(camera);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Second cache for Parameters.getISOValue(), independent of METHOD_GET_ISO above. Each is
     * filled by its own check, so the same lookup may run twice in one process.
     */
    private static boolean GET_ISOVALUE_SUPPORT = false;
    private static boolean GET_ISOVALUE_CHECKED = false;
    private static Method GET_ISOVALUE = null;

    /**
     * Private; only getISOValue consults it.
     */
    private static boolean isGetISOValueSupport() {
        if (GET_ISOVALUE_CHECKED) {
            return GET_ISOVALUE_SUPPORT;
        }

        try {
            GET_ISOVALUE = Camera.Parameters.class.getMethod("getISOValue");
            if (GET_ISOVALUE != null && !GET_ISOVALUE.isAccessible()) {
                GET_ISOVALUE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_ISOVALUE_CHECKED = true;
        GET_ISOVALUE_SUPPORT = GET_ISOVALUE == null ? false : true;

        return GET_ISOVALUE_SUPPORT;

    }

    /**
     * Performs the same call as getIso, but falls back to null instead of an empty string. Callers
     * must handle null either way, since the target's own null result passes through both
     * wrappers.
     */
    public static String getISOValue(Object p) {

        String str = null;
        if (isGetISOValueSupport()) {
            try {
                str = (String) GET_ISOVALUE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return str;

    }

    /**
     * Cache for Parameters.getSupportedVideoHighFrameRateModes().
     */
    private static boolean GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES_SUPPORT = false;
    private static boolean GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES_CHECKED = false;
    private static Method METHOD_GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES = null;

    /**
     * Private, so callers cannot ask first; a null from getSupportedVideoHighFrameRateModes is
     * their only sign that the method is missing or failed.
     */
    private static boolean isGetSupportVideoHighFramerateModesSupport() {
        if (GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES_CHECKED) {
            return GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES_SUPPORT;
        }

        try {
            METHOD_GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES = Camera.Parameters.class
                    .getMethod("getSupportedVideoHighFrameRateModes");

            if (METHOD_GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES != null
                    && !METHOD_GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES.isAccessible()) {
                METHOD_GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES_CHECKED = true;
        GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES_SUPPORT = METHOD_GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES == null ? false
                : true;

        return GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES_SUPPORT;

    }

    /**
     * Returns the high frame rate modes as an unchecked List<String>, or null.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedVideoHighFrameRateModes(Object p) {
        List<String> list = null;
        if (isGetSupportVideoHighFramerateModesSupport()) {
            try {
                list = (List<String>) METHOD_GET_SUPPORTED_VIDEO_HIGH_FRAMERATE_MODES.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Cache for Parameters.isPowerModeSupported(), a method whose own result is a boolean.
     */
    private static boolean IS_POWERMODESUPPORT = false;
    private static boolean IS_POWERMODECHECKED = false;
    private static Method METHOD_IS_POWERMODE = null;

    /**
     * Private probe that answers only whether the method exists. The public isPowerModeSupported
     * below answers what that method returns.
     */
    private static boolean isPowerModeMethodSupported() {
        if (IS_POWERMODECHECKED) {
            return IS_POWERMODESUPPORT;
        }

        try {
            METHOD_IS_POWERMODE = Camera.Parameters.class.getMethod("isPowerModeSupported");
            if (METHOD_IS_POWERMODE != null && !METHOD_IS_POWERMODE.isAccessible()) {
                METHOD_IS_POWERMODE.setAccessible(true);

            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        IS_POWERMODECHECKED = true;
        IS_POWERMODESUPPORT = METHOD_IS_POWERMODE == null ? false : true;

        return IS_POWERMODESUPPORT;
    }

    /**
     * Returns the target's boolean answer for p. It returns false when the method is missing, the
     * call fails or the result is null; the Boolean holder plus the null test make all three cases
     * read as false.
     */
    public static boolean isPowerModeSupported(Object p) {

        Boolean flag = null;

        if (isPowerModeMethodSupported()) {
            try {
                flag = (Boolean) METHOD_IS_POWERMODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return flag == null ? false : flag.booleanValue();
    }

    // //////////Camera.Parameters End/////////////

    private static boolean QUALITY_FWVGA_SUPPORT = false;
    /**
     * Cache for a field named QUALITY_FWVGA on CamcorderProfile.
     */
    private static boolean QUALITY_FWVGA_CHECKED = false;
    private static Field FIELD_QUALITY_FWVGA = null;

    /**
     * Private probe; getDeclaredField looks only at fields CamcorderProfile declares itself.
     */
    private static boolean isFWVGASupport() {
        if (QUALITY_FWVGA_CHECKED) {
            return QUALITY_FWVGA_SUPPORT;
        }

        try {
            FIELD_QUALITY_FWVGA = CamcorderProfile.class.getDeclaredField("QUALITY_FWVGA");
            if (FIELD_QUALITY_FWVGA != null && !FIELD_QUALITY_FWVGA.isAccessible()) {
                FIELD_QUALITY_FWVGA.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        QUALITY_FWVGA_CHECKED = true;
        QUALITY_FWVGA_SUPPORT = FIELD_QUALITY_FWVGA == null ? false : true;

        return QUALITY_FWVGA_SUPPORT;
    }

    /**
     * Returns the CamcorderProfile.QUALITY_FWVGA int, or -1 when the field is absent or
     * unreadable. The value is read again on each call; only the Field is cached.
     */
    public static int getFWVGAValue() {
        int value = -1;
        if (isFWVGASupport()) {
            try {
                value = FIELD_QUALITY_FWVGA.getInt(CamcorderProfile.class);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Cache for a field named QUALITY_WVGA on CamcorderProfile.
     */
    private static boolean QUALITY_WVGA_SUPPORT = false;
    private static boolean QUALITY_WVGA_CHECKED = false;
    private static Field FIELD_QUALITY_WVGA = null;

    private static boolean isWVGASupport() {
        if (QUALITY_WVGA_CHECKED) {
            return QUALITY_WVGA_SUPPORT;
        }

        try {
            FIELD_QUALITY_WVGA = CamcorderProfile.class.getDeclaredField("QUALITY_WVGA");
            if (FIELD_QUALITY_WVGA != null && !FIELD_QUALITY_WVGA.isAccessible()) {
                FIELD_QUALITY_WVGA.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        QUALITY_WVGA_CHECKED = true;
        QUALITY_WVGA_SUPPORT = FIELD_QUALITY_WVGA == null ? false : true;

        return QUALITY_WVGA_SUPPORT;
    }

    /**
     * Returns the QUALITY_WVGA int, or -1 when the field cannot be found or read.
     */
    public static int getWVGAValue() {
        int value = -1;
        if (isWVGASupport()) {
            try {
                value = FIELD_QUALITY_WVGA.getInt(CamcorderProfile.class);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Cache for a field named QUALITY_VGA on CamcorderProfile.
     */
    private static boolean QUALITY_VGA_SUPPORT = false;
    private static boolean QUALITY_VGA_CHECKED = false;
    private static Field FIELD_QUALITY_VGA = null;

    private static boolean isVGASupport() {
        if (QUALITY_VGA_CHECKED) {
            return QUALITY_VGA_SUPPORT;
        }

        try {
            FIELD_QUALITY_VGA = CamcorderProfile.class.getDeclaredField("QUALITY_VGA");
            if (FIELD_QUALITY_VGA != null && !FIELD_QUALITY_VGA.isAccessible()) {
                FIELD_QUALITY_VGA.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        QUALITY_VGA_CHECKED = true;
        QUALITY_VGA_SUPPORT = FIELD_QUALITY_VGA == null ? false : true;

        return QUALITY_VGA_SUPPORT;
    }

    /**
     * Returns the QUALITY_VGA int, or -1 on absence or a read failure.
     */
    public static int getVGAValue() {
        int value = -1;
        if (isVGASupport()) {
            try {
                value = FIELD_QUALITY_VGA.getInt(CamcorderProfile.class);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Cache for a field named QUALITY_WQVGA on CamcorderProfile.
     */
    private static boolean QUALITY_WQVGA_SUPPORT = false;
    private static boolean QUALITY_WQVGA_CHECKED = false;
    private static Field FIELD_QUALITY_WQVGA = null;

    private static boolean isWQVGASupport() {
        if (QUALITY_WQVGA_CHECKED) {
            return QUALITY_WQVGA_SUPPORT;
        }

        try {
            FIELD_QUALITY_WQVGA = CamcorderProfile.class.getDeclaredField("QUALITY_WQVGA");
            if (FIELD_QUALITY_WQVGA != null && !FIELD_QUALITY_WQVGA.isAccessible()) {
                FIELD_QUALITY_WQVGA.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        QUALITY_WQVGA_CHECKED = true;
        QUALITY_WQVGA_SUPPORT = FIELD_QUALITY_WQVGA == null ? false : true;

        return QUALITY_WQVGA_SUPPORT;
    }

    /**
     * Returns the QUALITY_WQVGA int, or -1 when missing or unreadable.
     */
    public static int getWQVGAValue() {
        int value = -1;
        if (isWQVGASupport()) {
            try {
                value = FIELD_QUALITY_WQVGA.getInt(CamcorderProfile.class);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    // //////////QCELP Support Start/////////////////

    private static boolean AUDIO_ENCODER_QCELP_SUPPORT = false;
    /**
     * Cache for a field named QCELP on MediaRecorder.AudioEncoder.
     */
    private static boolean AUDIO_ENCODER_QCELP_CHECKED = false;
    private static Field FIELD_AUDIO_ENCODER_QCELP = null;

    private static boolean isQCELPSupport() {
        if (AUDIO_ENCODER_QCELP_CHECKED) {
            return AUDIO_ENCODER_QCELP_SUPPORT;
        }

        try {
            FIELD_AUDIO_ENCODER_QCELP = MediaRecorder.AudioEncoder.class.getDeclaredField("QCELP");
            if (FIELD_AUDIO_ENCODER_QCELP != null && !FIELD_AUDIO_ENCODER_QCELP.isAccessible()) {
                FIELD_AUDIO_ENCODER_QCELP.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        AUDIO_ENCODER_QCELP_CHECKED = true;
        AUDIO_ENCODER_QCELP_SUPPORT = FIELD_AUDIO_ENCODER_QCELP == null ? false : true;

        return AUDIO_ENCODER_QCELP_SUPPORT;
    }

    /**
     * Returns the AudioEncoder.QCELP int, or -1 when the field is absent or unreadable.
     */
    public static int getQCELPValue() {
        int value = -1;

        if (isQCELPSupport()) {
            try {
                // The field belongs to MediaRecorder.AudioEncoder while the argument is
                // CamcorderProfile.class. For a static field, getInt ignores the argument, so only
                // the Field decides what is read. For an instance field, the call would throw
                // IllegalArgumentException, caught here, leaving -1.
                value = FIELD_AUDIO_ENCODER_QCELP.getInt(CamcorderProfile.class);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    // /////EVRC Support Start//////////////

    private static boolean AUDIO_ENCODER_EVRC_SUPPORT = false;
    /**
     * Cache for a field named EVRC on MediaRecorder.AudioEncoder.
     */
    private static boolean AUDIO_ENCODER_EVRC_CHECKED = false;
    private static Field FIELD_AUDIO_ENCODER_EVRC = null;

    private static boolean isEVRCSupport() {
        if (AUDIO_ENCODER_EVRC_CHECKED) {
            return AUDIO_ENCODER_EVRC_SUPPORT;
        }

        try {
            FIELD_AUDIO_ENCODER_EVRC = MediaRecorder.AudioEncoder.class.getDeclaredField("EVRC");
            if (FIELD_AUDIO_ENCODER_EVRC != null && !FIELD_AUDIO_ENCODER_EVRC.isAccessible()) {
                FIELD_AUDIO_ENCODER_EVRC.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        AUDIO_ENCODER_EVRC_CHECKED = true;
        AUDIO_ENCODER_EVRC_SUPPORT = FIELD_AUDIO_ENCODER_EVRC == null ? false : true;

        return AUDIO_ENCODER_EVRC_SUPPORT;
    }

    /**
     * Returns the AudioEncoder.EVRC int, or -1. The receiver argument to getInt is handled as in
     * getQCELPValue.
     */
    public static int getEVRCValue() {
        int value = -1;

        if (isEVRCSupport()) {
            try {
                value = FIELD_AUDIO_ENCODER_EVRC.getInt(CamcorderProfile.class);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    // /////AAC_PLUS Support

    private static boolean AUDIO_ENCODER_AAC_PLUS_SUPPORT = false;
    /**
     * Cache for a field named AAC_PLUS on MediaRecorder.AudioEncoder.
     */
    private static boolean AUDIO_ENCODER_AAC_PLUS_CHECKED = false;
    private static Field FIELD_AUDIO_ENCODER_AAC_PLUS = null;

    private static boolean isAacPlusSupport() {
        if (AUDIO_ENCODER_AAC_PLUS_CHECKED) {
            return AUDIO_ENCODER_AAC_PLUS_SUPPORT;
        }

        try {
            FIELD_AUDIO_ENCODER_AAC_PLUS = MediaRecorder.AudioEncoder.class.getDeclaredField("AAC_PLUS");
            if (FIELD_AUDIO_ENCODER_AAC_PLUS != null && !FIELD_AUDIO_ENCODER_AAC_PLUS.isAccessible()) {
                FIELD_AUDIO_ENCODER_AAC_PLUS.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        AUDIO_ENCODER_AAC_PLUS_CHECKED = true;
        AUDIO_ENCODER_AAC_PLUS_SUPPORT = FIELD_AUDIO_ENCODER_AAC_PLUS == null ? false : true;

        return AUDIO_ENCODER_AAC_PLUS_SUPPORT;
    }

    /**
     * Returns the AudioEncoder.AAC_PLUS int, or -1 on absence or a read failure.
     */
    public static int getAacPlusValue() {
        int value = -1;

        if (isAacPlusSupport()) {
            try {
                value = FIELD_AUDIO_ENCODER_AAC_PLUS.getInt(CamcorderProfile.class);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    // ///EAAC_PLUS Support Start///////////

    private static boolean AUDIO_ENCODER_EAAC_PLUS_SUPPORT = false;
    /**
     * Cache for a field named EAAC_PLUS on MediaRecorder.AudioEncoder; it is looked up separately
     * from AAC_PLUS, and one may exist without the other.
     */
    private static boolean AUDIO_ENCODER_EAAC_PLUS_CHECKED = false;
    private static Field FIELD_AUDIO_ENCODER_EAAC_PLUS = null;

    private static boolean isEAacPlusSupport() {
        if (AUDIO_ENCODER_EAAC_PLUS_CHECKED) {
            return AUDIO_ENCODER_EAAC_PLUS_SUPPORT;
        }

        try {
            FIELD_AUDIO_ENCODER_EAAC_PLUS = MediaRecorder.AudioEncoder.class.getDeclaredField("EAAC_PLUS");
            if (FIELD_AUDIO_ENCODER_EAAC_PLUS != null && !FIELD_AUDIO_ENCODER_EAAC_PLUS.isAccessible()) {
                FIELD_AUDIO_ENCODER_EAAC_PLUS.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        AUDIO_ENCODER_EAAC_PLUS_CHECKED = true;
        AUDIO_ENCODER_EAAC_PLUS_SUPPORT = FIELD_AUDIO_ENCODER_EAAC_PLUS == null ? false : true;

        return AUDIO_ENCODER_EAAC_PLUS_SUPPORT;
    }

    /**
     * Returns the AudioEncoder.EAAC_PLUS int, or -1 on absence or a read failure.
     */
    public static int getEAacPlusValue() {
        int value = -1;

        if (isEAacPlusSupport()) {
            try {
                value = FIELD_AUDIO_ENCODER_EAAC_PLUS.getInt(CamcorderProfile.class);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Cache for Parameters.getPowerMode().
     */
    private static boolean GET_POWERMODE_SUPPORT = false;
    private static boolean GET_POWERMODE_CHECKED = false;
    private static Method METHOD_GET_POWERMODE = null;

    public static boolean isSupportGetPowerMode() {
        if (GET_POWERMODE_CHECKED) {
            return GET_POWERMODE_SUPPORT;
        }

        try {
            METHOD_GET_POWERMODE = Camera.Parameters.class.getMethod("getPowerMode");
            if (METHOD_GET_POWERMODE != null && !METHOD_GET_POWERMODE.isAccessible()) {
                METHOD_GET_POWERMODE.setAccessible(true);

            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_POWERMODE_CHECKED = true;
        GET_POWERMODE_SUPPORT = METHOD_GET_POWERMODE == null ? false : true;

        return GET_POWERMODE_SUPPORT;
    }

    /**
     * Returns the current power mode string, or an empty string when unsupported or failed. This
     * is separate from isPowerModeSupported, which answers through a different method.
     */
    public static String getPowerMode(Object p) {

        String str = "";

        if (isSupportGetPowerMode()) {
            try {
                str = (String) METHOD_GET_POWERMODE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Cache for Parameters.setPowerMode(String).
     */
    private static boolean SET_POWERMODE_SUPPORT = false;
    private static boolean SET_POWERMODE_CHECKED = false;
    private static Method METHOD_SET_POWERMODE = null;

    public static boolean isSupportSetPowerMode() {
        if (SET_POWERMODE_CHECKED) {
            return SET_POWERMODE_SUPPORT;
        }

        try {
            METHOD_SET_POWERMODE = Camera.Parameters.class.getMethod("setPowerMode", String.class);
            if (METHOD_SET_POWERMODE != null && !METHOD_SET_POWERMODE.isAccessible()) {
                METHOD_SET_POWERMODE.setAccessible(true);
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_POWERMODE_CHECKED = true;
        SET_POWERMODE_SUPPORT = METHOD_SET_POWERMODE == null ? false : true;

        return SET_POWERMODE_SUPPORT;
    }

    /**
     * Forwards powerMode to setPowerMode on p; no check against isPowerModeSupported happens here.
     */
    public static void setPowerMode(Object p, String powerMode) {
        if (isSupportSetPowerMode()) {
            try {
                METHOD_SET_POWERMODE.invoke(p, powerMode);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.getVideoHighFrameRate().
     */
    private static boolean GET_VIDEO_HIGH_FRAMERATE_SUPPORT = false;
    private static boolean GET_VIDEO_HIGH_FRAMERATE_CHECKED = false;
    private static Method METHOD_GET_VIDEO_HIGH_FRAMERATE = null;

    public static boolean isSupportGetVideoHighFramerate() {
        if (GET_VIDEO_HIGH_FRAMERATE_CHECKED) {
            return GET_VIDEO_HIGH_FRAMERATE_SUPPORT;
        }

        try {
            METHOD_GET_VIDEO_HIGH_FRAMERATE = Camera.Parameters.class.getMethod("getVideoHighFrameRate");

            if (METHOD_GET_VIDEO_HIGH_FRAMERATE != null && !METHOD_GET_VIDEO_HIGH_FRAMERATE.isAccessible()) {
                METHOD_GET_VIDEO_HIGH_FRAMERATE.setAccessible(true);
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_VIDEO_HIGH_FRAMERATE_CHECKED = true;
        GET_VIDEO_HIGH_FRAMERATE_SUPPORT = METHOD_GET_VIDEO_HIGH_FRAMERATE == null ? false : true;

        return GET_VIDEO_HIGH_FRAMERATE_SUPPORT;
    }

    /**
     * Returns the current high frame rate string, or an empty string on absence or failure.
     */
    public static String getVideoHighFrameRate(Object p) {

        String str = "";

        if (isSupportGetVideoHighFramerate()) {
            try {
                str = (String) METHOD_GET_VIDEO_HIGH_FRAMERATE.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Cache for Parameters.getSupportedHfrSizes().
     */
    private static boolean GET_SUPPORT_HFR_SIZES_SUPPORT = false;
    private static boolean GET_SUPPORT_HFR_SIZES_CHECKED = false;
    private static Method METHOD_GET_SUPPORT_HFR_SIZES = null;

    public static boolean isGetHfrSizesSupport() {
        if (GET_SUPPORT_HFR_SIZES_CHECKED) {
            return GET_SUPPORT_HFR_SIZES_SUPPORT;

        }

        try {
            METHOD_GET_SUPPORT_HFR_SIZES = Camera.Parameters.class.getMethod("getSupportedHfrSizes");
            if (METHOD_GET_SUPPORT_HFR_SIZES != null && !METHOD_GET_SUPPORT_HFR_SIZES.isAccessible()) {
                METHOD_GET_SUPPORT_HFR_SIZES.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_SUPPORT_HFR_SIZES_CHECKED = true;
        GET_SUPPORT_HFR_SIZES_SUPPORT = METHOD_GET_SUPPORT_HFR_SIZES == null ? false : true;

        return GET_SUPPORT_HFR_SIZES_SUPPORT;
    }

    /**
     * Returns a List<Camera.Size> from getSupportedHfrSizes, or null. Unlike the mode lists here,
     * the unchecked cast is to Camera.Size elements.
     */
    @SuppressWarnings("unchecked")
    public static List<Camera.Size> getSupportedHfrSizes(Object p) {

        List<Camera.Size> list = null;

        if (isGetHfrSizesSupport()) {
            try {
                list = (List<Camera.Size>) METHOD_GET_SUPPORT_HFR_SIZES.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Cache for Parameters.setVideoHighFrameRate(String).
     */
    private static boolean SET_VIDEO_HIGH_FRAMERATE_SUPPORT = false;
    private static boolean SET_VIDEO_HIGH_FRAMERATE_CHECKED = false;
    private static Method METHOD_SET_VIDEO_HIGH_FRAMERATE = null;

    public static boolean isSupportSetVideoHighFrameRate() {
        if (SET_VIDEO_HIGH_FRAMERATE_CHECKED) {
            return SET_VIDEO_HIGH_FRAMERATE_SUPPORT;
        }

        try {
            METHOD_SET_VIDEO_HIGH_FRAMERATE = Camera.Parameters.class.getMethod("setVideoHighFrameRate", String.class);
            if (METHOD_SET_VIDEO_HIGH_FRAMERATE != null && !METHOD_SET_VIDEO_HIGH_FRAMERATE.isAccessible()) {
                METHOD_SET_VIDEO_HIGH_FRAMERATE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_VIDEO_HIGH_FRAMERATE_CHECKED = true;
        SET_VIDEO_HIGH_FRAMERATE_SUPPORT = METHOD_SET_VIDEO_HIGH_FRAMERATE == null ? false : true;

        return SET_VIDEO_HIGH_FRAMERATE_SUPPORT;
    }

    /**
     * Passes value to setVideoHighFrameRate unchanged; it is not checked against
     * getSupportedVideoHighFrameRateModes.
     */
    public static void setVideoHighFrameRate(Object p, String value) {
        if (isSupportSetVideoHighFrameRate()) {
            try {
                METHOD_SET_VIDEO_HIGH_FRAMERATE.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Cache for a field named QUALITY_QVGA on CamcorderProfile.
     */
    private static boolean QUALITY_QVGA_SUPPORT = false;
    private static boolean QUALITY_QVGA_CHECKED = false;
    private static Field FIELD_QUALITY_QVGA = null;

    private static boolean isQVGASupport() {
        if (QUALITY_QVGA_CHECKED) {
            return QUALITY_QVGA_SUPPORT;
        }

        try {
            FIELD_QUALITY_QVGA = CamcorderProfile.class.getDeclaredField("QUALITY_QVGA");
            if (FIELD_QUALITY_QVGA != null && !FIELD_QUALITY_QVGA.isAccessible()) {
                FIELD_QUALITY_QVGA.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        QUALITY_QVGA_CHECKED = true;
        QUALITY_QVGA_SUPPORT = FIELD_QUALITY_QVGA == null ? false : true;

        return QUALITY_QVGA_SUPPORT;
    }

    /**
     * Returns the QUALITY_QVGA int, or -1 when the field is absent or unreadable.
     */
    public static int getQVGAValue() {
        int value = -1;
        if (isQVGASupport()) {
            try {
                value = FIELD_QUALITY_QVGA.getInt(CamcorderProfile.class);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    // //////////Camera APIs Start///////////////

    private static boolean QUERY_BURST_SNAPSHOT_SUPPORT = false;
    /**
     * Cache for Parameters.getSupportedBurstSnapshotNums().
     */
    private static boolean QUERY_BURST_SNAPSHOT_CHECKED = false;
    private static Method METHOD_QUERY_BURST_SNAPSHOT_NUMS = null;

    public static boolean isSupportQueryBurstSnapshot() {
        if (QUERY_BURST_SNAPSHOT_CHECKED)
            return QUERY_BURST_SNAPSHOT_SUPPORT;

        try {
            METHOD_QUERY_BURST_SNAPSHOT_NUMS = Camera.Parameters.class.getMethod("getSupportedBurstSnapshotNums");
            if (METHOD_QUERY_BURST_SNAPSHOT_NUMS != null && !METHOD_QUERY_BURST_SNAPSHOT_NUMS.isAccessible()) {
                METHOD_QUERY_BURST_SNAPSHOT_NUMS.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        QUERY_BURST_SNAPSHOT_CHECKED = true;
        QUERY_BURST_SNAPSHOT_SUPPORT = METHOD_QUERY_BURST_SNAPSHOT_NUMS == null ? false : true;

        return QUERY_BURST_SNAPSHOT_SUPPORT;
    }

    /**
     * The values are typed as List<String>, so any numeric use needs the caller to parse them. A
     * null result means unsupported or failed.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSupportedBurstSnapshotNums(Object p) {

        List<String> list = null;
        if (isSupportQueryBurstSnapshot()) {
            try {
                list = (List<String>) METHOD_QUERY_BURST_SNAPSHOT_NUMS.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return list;

    }

    /**
     * Cache for startBurstModeSnapshot(int), looked up on Camera.Parameters.
     */
    private static boolean START_BURSTMODE_SNAPSHOT_SUPPORT = false;
    private static boolean START_BURSTMODE_SNAPSHOT_CHECKED = false;
    private static Method METHOD_START_BURSTMODE_SNAPSHOT = null;

    public static boolean isSupportStartBurstModeSnapshot() {
        if (START_BURSTMODE_SNAPSHOT_CHECKED)
            return START_BURSTMODE_SNAPSHOT_SUPPORT;

        try {
            METHOD_START_BURSTMODE_SNAPSHOT = Camera.Parameters.class.getMethod("startBurstModeSnapshot", int.class);
            if (METHOD_START_BURSTMODE_SNAPSHOT != null && !METHOD_START_BURSTMODE_SNAPSHOT.isAccessible()) {
                METHOD_START_BURSTMODE_SNAPSHOT.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        START_BURSTMODE_SNAPSHOT_CHECKED = true;
        START_BURSTMODE_SNAPSHOT_SUPPORT = METHOD_START_BURSTMODE_SNAPSHOT == null ? false : true;

        return START_BURSTMODE_SNAPSHOT_SUPPORT;
    }

    /**
     * p must be a Camera.Parameters here, because the Method was taken from that class.
     * stopBurstModeSnapshot below takes an android.hardware.Camera instead, so start and stop go
     * to different objects.
     */
    public static void startBurstModeSnapshot(Object p, int value) {
        if (isSupportStartBurstModeSnapshot()) {
            try {
                METHOD_START_BURSTMODE_SNAPSHOT.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for a no-argument stopBurstModeSnapshot looked up on android.hardware.Camera rather
     * than on its Parameters.
     */
    private static boolean STOP_BURSTMODE_SNAPSHOT_SUPPORT = false;
    private static boolean STOP_BURSTMODE_SNAPSHOT_CHECKED = false;
    private static Method METHOD_STOP_BURSTMODE_SNAPSHOT = null;

    public static boolean isSupportStopBurstModeSnapshot() {
        if (STOP_BURSTMODE_SNAPSHOT_CHECKED)
            return STOP_BURSTMODE_SNAPSHOT_SUPPORT;

        try {
            METHOD_STOP_BURSTMODE_SNAPSHOT = Camera.class.getMethod("stopBurstModeSnapshot");
            if (METHOD_STOP_BURSTMODE_SNAPSHOT != null && !METHOD_STOP_BURSTMODE_SNAPSHOT.isAccessible()) {
                METHOD_STOP_BURSTMODE_SNAPSHOT.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        STOP_BURSTMODE_SNAPSHOT_CHECKED = true;
        STOP_BURSTMODE_SNAPSHOT_SUPPORT = METHOD_STOP_BURSTMODE_SNAPSHOT == null ? false : true;

        return STOP_BURSTMODE_SNAPSHOT_SUPPORT;
    }

    /**
     * p must be the Camera instance; passing Parameters makes invoke throw
     * IllegalArgumentException, which is caught and printed.
     */
    public static void stopBurstModeSnapshot(Object p) {
        if (isSupportStopBurstModeSnapshot()) {
            try {
                METHOD_STOP_BURSTMODE_SNAPSHOT.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.setShotMode(boolean), exposed here under the NvBurstMode names.
     */
    private static boolean SET_NV_BURSTMODE_SUPPORT = false;
    private static boolean SET_NV_BURSTMODE_CHECKED = false;
    private static Method METHOD_SET_NV_BURSTMODE = null;

    public static boolean isSupportSetNvBurstMode() {
        if (SET_NV_BURSTMODE_CHECKED)
            return SET_NV_BURSTMODE_SUPPORT;

        try {
            // The primitive boolean.class must match the declared parameter; a setShotMode taking
            // Boolean would not be found.
            METHOD_SET_NV_BURSTMODE = Camera.Parameters.class.getMethod("setShotMode", boolean.class);
            if (METHOD_SET_NV_BURSTMODE != null && !METHOD_SET_NV_BURSTMODE.isAccessible()) {
                METHOD_SET_NV_BURSTMODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_NV_BURSTMODE_CHECKED = true;
        SET_NV_BURSTMODE_SUPPORT = METHOD_SET_NV_BURSTMODE == null ? false : true;

        return SET_NV_BURSTMODE_SUPPORT;
    }

    /**
     * Logs flag through CameraLog before invoking, so the log line appears even when the call then
     * fails. On builds without setShotMode, nothing is logged.
     */
    public static void setNvBurstMode(Object p, boolean flag) {
        if (isSupportSetNvBurstMode()) {
            try {
                CameraLog.e("BurstTag45", "setNvBurstMode : " + flag);
                METHOD_SET_NV_BURSTMODE.invoke(p, flag);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for a no-argument Parameters.isShot2ShotMode().
     */
    private static boolean IS_NV_SHOT2SHOT_MODE_SUPPORT = false;
    private static boolean IS_NV_SHOT2SHOT_MODE_CHECKED = false;
    private static Method METHOD_IS_NV_SHOT2SHOT_MODE = null;

    public static boolean isSupportNvShot2ShotMode() {
        if (IS_NV_SHOT2SHOT_MODE_CHECKED)
            return IS_NV_SHOT2SHOT_MODE_SUPPORT;

        try {
            METHOD_IS_NV_SHOT2SHOT_MODE = Camera.Parameters.class.getMethod("isShot2ShotMode");
            if (METHOD_IS_NV_SHOT2SHOT_MODE != null && !METHOD_IS_NV_SHOT2SHOT_MODE.isAccessible()) {
                METHOD_IS_NV_SHOT2SHOT_MODE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        IS_NV_SHOT2SHOT_MODE_CHECKED = true;
        IS_NV_SHOT2SHOT_MODE_SUPPORT = METHOD_IS_NV_SHOT2SHOT_MODE == null ? false : true;

        return IS_NV_SHOT2SHOT_MODE_SUPPORT;
    }

    /**
     * Returns the target's boolean, or false when the method is unsupported or the call failed;
     * the Boolean result is unboxed on assignment.
     */
    public static boolean isNvShot2ShotMode(Object p) {
        boolean flag = false;
        if (isSupportNvShot2ShotMode()) {
            try {
                flag = (Boolean) METHOD_IS_NV_SHOT2SHOT_MODE.invoke(p);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * Cache for Parameters.setNSLBurstCount(int).
     */
    private static boolean SET_NSL_BURST_COUNT_SUPPORT = false;
    private static boolean SET_NSL_BURST_COUNT_CHECKED = false;
    private static Method METHOD_SET_NSL_BURST_COUNT = null;

    public static boolean isSupportSetNSLBurstCount() {
        if (SET_NSL_BURST_COUNT_CHECKED)
            return SET_NSL_BURST_COUNT_SUPPORT;

        try {
            METHOD_SET_NSL_BURST_COUNT = Camera.Parameters.class.getMethod("setNSLBurstCount", int.class);
            if (METHOD_SET_NSL_BURST_COUNT != null && !METHOD_SET_NSL_BURST_COUNT.isAccessible()) {
                METHOD_SET_NSL_BURST_COUNT.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_NSL_BURST_COUNT_CHECKED = true;
        SET_NSL_BURST_COUNT_SUPPORT = METHOD_SET_NSL_BURST_COUNT == null ? false : true;

        return SET_NSL_BURST_COUNT_SUPPORT;
    }

    /**
     * Logs a fixed message before the call, and only when the method exists; value passes
     * unchanged.
     */
    public static void setNSLBurstCount(Object p, int value) {
        if (isSupportSetNSLBurstCount()) {
            try {
                CameraLog.e("BurstTag7777", "setNSLBurstCount.");
                METHOD_SET_NSL_BURST_COUNT.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.setNSLNumBuffers(int).
     */
    private static boolean SET_NSL_NUM_BUFFERS_SUPPORT = false;
    private static boolean SET_NSL_NUM_BUFFERS_CHECKED = false;
    private static Method METHOD_SET_NSL_NUM_BUFFERS = null;

    public static boolean isSupportSetNSLNumBuffers() {
        if (SET_NSL_NUM_BUFFERS_CHECKED)
            return SET_NSL_NUM_BUFFERS_SUPPORT;

        try {
            METHOD_SET_NSL_NUM_BUFFERS = Camera.Parameters.class.getMethod("setNSLNumBuffers", int.class);
            if (METHOD_SET_NSL_NUM_BUFFERS != null && !METHOD_SET_NSL_NUM_BUFFERS.isAccessible()) {
                METHOD_SET_NSL_NUM_BUFFERS.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_NSL_NUM_BUFFERS_CHECKED = true;
        SET_NSL_NUM_BUFFERS_SUPPORT = METHOD_SET_NSL_NUM_BUFFERS == null ? false : true;

        return SET_NSL_NUM_BUFFERS_SUPPORT;
    }

    /**
     * Like setNSLBurstCount, this logs a fixed message and then forwards value unchanged.
     */
    public static void setNSLNumBuffers(Object p, int value) {
        if (isSupportSetNSLNumBuffers()) {
            try {
                CameraLog.e("BurstTag7777", "setNSLNumBuffers.");
                METHOD_SET_NSL_NUM_BUFFERS.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for Parameters.setBurstCount(int), probed separately from setNSLBurstCount and
     * setBurstModeSnapshotNum.
     */
    private static boolean SET_BURST_COUNT_SUPPORT = false;
    private static boolean SET_BURST_COUNT_CHECKED = false;
    private static Method METHOD_SET_BURST_COUNT = null;

    public static boolean isSupportSetBurstCount() {
        if (SET_BURST_COUNT_CHECKED)
            return SET_BURST_COUNT_SUPPORT;

        try {
            METHOD_SET_BURST_COUNT = Camera.Parameters.class.getMethod("setBurstCount", int.class);
            if (METHOD_SET_BURST_COUNT != null && !METHOD_SET_BURST_COUNT.isAccessible()) {
                METHOD_SET_BURST_COUNT.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_BURST_COUNT_CHECKED = true;
        SET_BURST_COUNT_SUPPORT = METHOD_SET_BURST_COUNT == null ? false : true;

        return SET_BURST_COUNT_SUPPORT;
    }

    /**
     * Logs, then calls setBurstCount(value) on p; failures are printed only.
     */
    public static void setBurstCount(Object p, int value) {
        if (isSupportSetBurstCount()) {
            try {
                CameraLog.e("BurstTag7777", "setBurstCount.");
                METHOD_SET_BURST_COUNT.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for enableShutterSound(boolean), looked up on android.hardware.Camera itself.
     */
    private static boolean ENABLE_SHUTTER_SOUND_SUPPORT = false;
    private static boolean ENABLE_SHUTTER_SOUND_CHECKED = false;
    private static Method METHOD_ENABLE_SHUTTER_SOUND = null;

    public static boolean isSupportEnableShutterSound() {
        if (ENABLE_SHUTTER_SOUND_CHECKED)
            return ENABLE_SHUTTER_SOUND_SUPPORT;

        try {
            METHOD_ENABLE_SHUTTER_SOUND = Camera.class.getMethod("enableShutterSound", boolean.class);
            if (METHOD_ENABLE_SHUTTER_SOUND != null && !METHOD_ENABLE_SHUTTER_SOUND.isAccessible()) {
                METHOD_ENABLE_SHUTTER_SOUND.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        ENABLE_SHUTTER_SOUND_CHECKED = true;
        ENABLE_SHUTTER_SOUND_SUPPORT = METHOD_ENABLE_SHUTTER_SOUND == null ? false : true;

        return ENABLE_SHUTTER_SOUND_SUPPORT;
    }

    /**
     * p must be the Camera instance. Whatever the target returns is dropped, since the invoke
     * result is not used, so callers cannot learn whether the change was accepted.
     */
    public static void enableShutterSound(Object p, boolean value) {
        if (isSupportEnableShutterSound()) {
            try {
                METHOD_ENABLE_SHUTTER_SOUND.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for a no-argument getSmileDegree method on Camera.Face.
     */
    private static boolean GET_SMILE_DEGREE_SUPPORT = false;
    private static boolean GET_SMILE_DEGREE_CHECKED = false;
    private static Method METHOD_GET_SMILE_DEGREE = null;

    /**
     * Private; only getSmileDegree uses it.
     */
    private static boolean isGetSmileDegreeSupport() {
        if (GET_SMILE_DEGREE_CHECKED)
            return GET_SMILE_DEGREE_SUPPORT;

        try {
            METHOD_GET_SMILE_DEGREE = Camera.Face.class.getMethod("getSmileDegree");
            if (METHOD_GET_SMILE_DEGREE != null && !METHOD_GET_SMILE_DEGREE.isAccessible()) {
                METHOD_GET_SMILE_DEGREE.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_SMILE_DEGREE_CHECKED = true;
        GET_SMILE_DEGREE_SUPPORT = METHOD_GET_SMILE_DEGREE == null ? false : true;

        return GET_SMILE_DEGREE_SUPPORT;
    }

    /**
     * Returns the smile degree from a Camera.Face p, or 0 when the method is missing or the call
     * fails.
     */
    public static int getSmileDegree(Object p) {
        int flag = 0;
        if (isGetSmileDegreeSupport()) {
            try {
                Integer obj = (Integer) METHOD_GET_SMILE_DEGREE.invoke(p);
                flag = obj;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * Cache for a no-argument getBlinkDetected method on Camera.Face.
     */
    private static boolean GET_BLINK_DETECTED_SUPPORT = false;
    private static boolean GET_BLINK_DETECTED_CHECKED = false;
    private static Method METHOD_GET_BLINK_DETECTED = null;

    private static boolean isGetBlinkDetectedSupport() {
        if (GET_BLINK_DETECTED_CHECKED)
            return GET_BLINK_DETECTED_SUPPORT;

        try {
            METHOD_GET_BLINK_DETECTED = Camera.Face.class.getMethod("getBlinkDetected");
            if (METHOD_GET_BLINK_DETECTED != null && !METHOD_GET_BLINK_DETECTED.isAccessible()) {
                METHOD_GET_BLINK_DETECTED.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        GET_BLINK_DETECTED_CHECKED = true;
        GET_BLINK_DETECTED_SUPPORT = METHOD_GET_BLINK_DETECTED == null ? false : true;

        return GET_BLINK_DETECTED_SUPPORT;
    }

    /**
     * Returns the blink result from a Camera.Face p as an int, or 0 when the method is missing or
     * the call fails.
     */
    public static int getBlinkDetected(Object p) {
        int flag = 0;
        if (isGetBlinkDetectedSupport()) {
            try {
                Integer obj = (Integer) METHOD_GET_BLINK_DETECTED.invoke(p);
                flag = obj;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * Cache for Camera.setAutoFocusMoveCallback taking the platform Camera.AutoFocusMoveCallback
     * interface as its parameter type.
     */
    private static boolean SET_FOCUS_MOVE_CALLBACK_SUPPORT = false;
    private static boolean SET_FOCUS_MOVE_CALLBACK_CHECKED = false;
    private static Method METHOD_SET_FOCUS_MOVE_CALLBACK = null;

    public static boolean isSupportSetFocusMoveCallback() {
        if (SET_FOCUS_MOVE_CALLBACK_CHECKED)
            return SET_FOCUS_MOVE_CALLBACK_SUPPORT;

        try {
            METHOD_SET_FOCUS_MOVE_CALLBACK = Camera.class.getMethod("setAutoFocusMoveCallback", Camera.AutoFocusMoveCallback.class);
            if (METHOD_SET_FOCUS_MOVE_CALLBACK != null && !METHOD_SET_FOCUS_MOVE_CALLBACK.isAccessible()) {
                METHOD_SET_FOCUS_MOVE_CALLBACK.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_FOCUS_MOVE_CALLBACK_CHECKED = true;
        SET_FOCUS_MOVE_CALLBACK_SUPPORT = METHOD_SET_FOCUS_MOVE_CALLBACK == null ? false : true;

        return SET_FOCUS_MOVE_CALLBACK_SUPPORT;
    }

    /**
     * The Method expects the platform callback type, while value is declared as the app's own
     * Camera.AutoFocusMoveCallback. invoke accepts it only if the object also implements the
     * platform interface, or is null; otherwise it throws IllegalArgumentException, which is
     * caught and printed.
     */
    public static void setAutoFocusMoveCallback(Object p, zte.com.cn.camera.Camera.AutoFocusMoveCallback value) {
        if (isSupportSetFocusMoveCallback()) {
            try {
                METHOD_SET_FOCUS_MOVE_CALLBACK.invoke(p, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for a no-argument MediaRecorder.pause().
     */
    private static boolean PAUSE_RECORDING_SUPPORT = false;
    private static boolean PAUSE_RECORDING_CHECKED = false;
    private static Method METHOD_PAUSE_RECORDING = null;

    public static boolean isSupportPauseRecording() {
        if (PAUSE_RECORDING_CHECKED)
            return PAUSE_RECORDING_SUPPORT;

        try {
            METHOD_PAUSE_RECORDING = MediaRecorder.class.getMethod("pause");
            if (METHOD_PAUSE_RECORDING != null && !METHOD_PAUSE_RECORDING.isAccessible()) {
                METHOD_PAUSE_RECORDING.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        PAUSE_RECORDING_CHECKED = true;
        PAUSE_RECORDING_SUPPORT = METHOD_PAUSE_RECORDING == null ? false : true;

        return PAUSE_RECORDING_SUPPORT;
    }

    /**
     * p must be a MediaRecorder. Exceptions thrown by pause itself arrive wrapped in
     * InvocationTargetException and are only printed.
     */
    public static void pauseRecording(Object p) {
        if (isSupportPauseRecording()) {
            try {
                METHOD_PAUSE_RECORDING.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cache for a no-argument MediaRecorder.resume().
     */
    private static boolean RESUME_RECORDING_SUPPORT = false;
    private static boolean RESUME_RECORDING_CHECKED = false;
    private static Method METHOD_RESUME_RECORDING = null;

    public static boolean isSupportResumeRecording() {
        if (RESUME_RECORDING_CHECKED)
            return RESUME_RECORDING_SUPPORT;

        try {
            METHOD_RESUME_RECORDING = MediaRecorder.class.getMethod("resume");
            if (METHOD_RESUME_RECORDING != null && !METHOD_RESUME_RECORDING.isAccessible()) {
                METHOD_RESUME_RECORDING.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        RESUME_RECORDING_CHECKED = true;
        RESUME_RECORDING_SUPPORT = METHOD_RESUME_RECORDING == null ? false : true;

        return RESUME_RECORDING_SUPPORT;
    }

    /**
     * p must be a MediaRecorder; failures inside resume are printed and otherwise ignored.
     */
    public static void resumeRecording(Object p) {
        if (isSupportResumeRecording()) {
            try {
                METHOD_RESUME_RECORDING.invoke(p);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when both pause and resume exist. Because && short-circuits, when pause is missing
     * this call does not probe resume, and its checked flag stays unset until something asks for
     * it.
     */
    public static boolean isSupportPauseAndResumeRecording() {
        return isSupportPauseRecording() && isSupportResumeRecording();
    }

    /**
     * Cache for Parameters.setStabilization(String). Its check is private, so callers reach it
     * only through setStabilization.
     */
    private static boolean SET_STABILIZATION_SUPPORT = false;
    private static boolean SET_STABILIZATION_CHECKED = false;
    private static Method METHOD_SET_STABILIZATION = null;

    private static boolean isSetStabilizationSupport() {
        if (SET_STABILIZATION_CHECKED)
            return SET_STABILIZATION_SUPPORT;

        try {
            METHOD_SET_STABILIZATION = Camera.Parameters.class.getMethod("setStabilization", String.class);
            if (METHOD_SET_STABILIZATION != null && !METHOD_SET_STABILIZATION.isAccessible()) {
                METHOD_SET_STABILIZATION.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        SET_STABILIZATION_CHECKED = true;
        SET_STABILIZATION_SUPPORT = METHOD_SET_STABILIZATION == null ? false : true;

        return SET_STABILIZATION_SUPPORT;
    }

    /**
     * Calls setStabilization(mode) when the method is present and silently does nothing otherwise;
     * callers have no public way to ask first whether it exists.
     */
    public static void setStabilization(Object p, String mode) {
        if (isSetStabilizationSupport()) {
            try {
                METHOD_SET_STABILIZATION.invoke(p, mode);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    // //////////Camera APIs End///////////////

}
