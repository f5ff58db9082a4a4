/*
 * Shared values for camera modes, snap modes, video quality and duration, versions and
 * aspect-ratio marks. Only MMS_VIDEO_DURATION is computed at run time, when the class is first
 * initialized.
 */
package zte.com.cn.camera.util;

import android.media.CamcorderProfile;

public class CameraConstant {

    /**
     * Has the form Class.toString() produces ("class " plus the qualified name), as does
     * CAMERA_MODE below.
     */
    public final static String VIDEOCAMERA_MODE = "class zte.com.cn.camera.VideoCamera";

    public final static int LOW_POWER_LEVEL = 20;

    public final static int BASIC_MODE = 1;

    public final static int SENOR_MODE = 2;

    public final static int FILTER_MODE = 3;

    public static final String SNAP_MODE_NORMAL = "normal";

    public static final String SNAP_MODE_SMILE = "smile";

    public static final String SNAP_MODE_BLINK = "blink";

    public static final String SNAP_MODE_TIMING = "timing";

    /**
     * PANORAME below holds the same "panorama" string, so equals cannot tell the two apart.
     */
    public static final String SNAP_MODE_PANORAMA = "panorama";

    public static final String SNAP_MODE_BURST = "burst";

    public static final String SNAP_MODE_HDR = "hdr";

    public static final String SNAP_MODE_ANTISHAKE = "antishake";

    public static final String SNAP_MODE_RAPID = "rapid";

    public static final String SNAP_MODE_MORPHOPANORAMA = "morphopanorama";

    public static final String SNAP_MODE_CINEMAGRAPH = "cinemagraph";

    public static final String SNAP_MODE_PHOTOCLEAR = "photoclear";

    public static final String SNAP_MODE_NSL = "nsl";

    public static final String MACRO = "macro";

    public static final String WDR = "AE-Bracket";

    public static final String CAMERA_MODE = "class zte.com.cn.camera.Camera";

    public static final String PANORAME = "panorama";

    public static final String VIDEO_QUALITY_HIGH = "high";

    public static final String VIDEO_QUALITY_MMS = "mms";

    public static final String VIDEO_QUALITY_YOUTUBE = "youtube";

    public static final int YOUTUBE_VIDEO_DURATION = 900;

    /**
     * Calls CamcorderProfile.get twice at class initialization and takes the low-quality profile's
     * duration in seconds, or 30 when the lookup returns null.
     */
    public static final int MMS_VIDEO_DURATION = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW) != null
            ? CamcorderProfile.get(CamcorderProfile.QUALITY_LOW).duration : 30;


    public final static int DEFAULT_VIDEO_DURATION = 0;

    public final static int CURRENT_LOCAL_VERSION = 2;

    public final static int CURRENT_VERSION = 5;

    public final static int NOT_FOUND = -1;

    public static final String EXPOSURE_DEFAULT_VALUE = "0";

    /**
     * Declaration order differs from value order: 3_2 is 3 and OTHER is 4, so each of 0 to 4 is
     * used once.
     */
    public static final int ASPECTRATIO_MARK_16_9 = 0;

    public static final int ASPECTRATIO_MARK_4_3 = 1;

    public static final int ASPECTRATIO_MARK_11_9 = 2;

    public static final int ASPECTRATIO_MARK_OTHER = 4;

    public static final int ASPECTRATIO_MARK_3_2 = 3;
}
