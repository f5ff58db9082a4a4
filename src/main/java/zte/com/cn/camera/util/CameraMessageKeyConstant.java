/*
 * Integer codes for camera messages, declared out of numeric order. Every value from 1 to 40 is
 * used exactly once, except 8, which no constant uses. A new code therefore needs a value not
 * listed here, or it will be indistinguishable from an existing one wherever these are compared by
 * value.
 */
package zte.com.cn.camera.util;

public class CameraMessageKeyConstant {

    public final static int UPDATE_THUMBNAIL = 7;

    public final static int SET_CAMERA_PARAMETERS_WHEN_IDLE = 4;

    public final static int FIRST_TIME_INIT = 2;

    public final static int CHECK_DISPLAY_ROTATION = 5;

    public final static int CLEAR_SCREEN_DELAY = 3;

    public final static int SHOW_TAP_TO_FOCUS_TOAST = 6;

    public final static int UPDATE_THUMBNAIL_BUTTON = 10;

    public final static int UPDATE_PICTURE_NUMBER = 13;

    public final static int SHOW_PnP_HINT_MOUNTED = 14;

    public final static int SHOW_PnP_HINT_UNMOUNTED = 15;

    public final static int DISMISS_SECOND_LEVEL_CONTROLBAR = 17;

    public final static int SHOW_SECOND_LEVEL_CONTROLBAR = 18;

    public final static int REMOVE_PnP_HINT = 19;

    public final static int OPEN_AUTO_FACE_FOCUS = 20;

    public final static int CLEAR_AUTO_FACE_FOCUS = 21;

    public final static int UPDATE_RECORD_TIME = 22;

    public final static int ENABLE_SHUTTER_BUTTON = 23;

    /* tap to snapshot */
    public final static int SHOW_TAP_TO_SNAPSHOT_TOAST = 24;

    public final static int SHOW_VIDEOSNAP_CAPPING_MSG = 25;

    public final static int SHOW_LOWPOWER_MODE = 26;

    public final static int DELAY_CAPTURE = 27;

    public final static int INTERVALMODE = 12;

    /* for restart camera */
    public final static int RESTART_PREVIEW = 28;

    /**
     * Holds the lowest value, 1.
     */
    public final static int BURSTPHOTO = 1;

    public final static int DELAY_FOR_BURST_PICTURE = 29;

    public final static int TIMINGPHOTO = 11;

    public final static int SET_SKIN_TONE_FACTOR = 9;

    public final static int SHOW_TIMELAPSE_ERROR = 30;

    public final static int SET_FILTER_ORIENTATION = 31;

    public final static int RELEASE_ALL_CAMERA_RESOURCE = 32;

    public final static int CHECK_ALIVE_SHOW_RUNNING = 33;

    public final static int ENABLE_CAMERA_PICKER = 34;

    public final static int DETECT_FACE_CAPTURE = 35;

    public final static int SHOW_VIDEO_ALERT = 36;

    public final static int HIDE_VIDEO_ALERT = 37;

    public final static int UPDATE_THUMBNAIL_VIEW = 38;

    public final static int DELAY_SET_CAPTURE_FLAG = 39;

    /**
     * Holds the highest value, 40.
     */
    public final static int FAST_CAPTURE = 40;

    /**
     * Declared last but fills 16, between SHOW_PnP_HINT_UNMOUNTED at 15 and
     * DISMISS_SECOND_LEVEL_CONTROLBAR at 17.
     */
    public final static int HIDDEN_TEXTVIEW = 16;
}
