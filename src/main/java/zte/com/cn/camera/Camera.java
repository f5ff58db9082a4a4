/*
 * Runs the camera screen: onResume opens the preferred camera, initializeSettings loads the
 * settings it supports and applies the stored values, and the preview starts once both the camera
 * and the SurfaceView's surface exist. The shutter button branches on the snap mode. A single or
 * timed shot goes through mJpegCallback, which may hold a review image over the preview. A burst
 * chains takePicture from that callback and tracks the sharpest picture. Cinemagraph and object
 * erase record preview frames through onPreviewFrame and hand the written files to other screens.
 * mParameters is edited in place and pushed back, mPreviewing gates the shutter and startPreview,
 * and findControls in onCreate must run before the controls are initialized on open.
 */
package zte.com.cn.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zte.com.cn.camera.adapter.AdapterFeatures;
import zte.com.cn.camera.cinemagraph.DrawActivity;
import zte.com.cn.camera.controller.ControllerCenter;
import zte.com.cn.camera.entity.CameraEntity;
import zte.com.cn.camera.entity.CameraExtEntity;
import zte.com.cn.camera.morphopanorama.FileOperator;
import zte.com.cn.camera.morphopanorama.ImageConverterJNI;
import zte.com.cn.camera.morphopanorama.MainApp;
import zte.com.cn.camera.objectErease.ObjectEreasePreviewActivity;
import zte.com.cn.camera.objectErease.ObjectEreaseUtils;
import zte.com.cn.camera.preference.ComboPreferences;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.ui.CircleFlashImageView;
import zte.com.cn.camera.ui.CompositionLine;
import zte.com.cn.camera.ui.ExpandIndicatorControlBar;
import zte.com.cn.camera.ui.IndicatorControl;
import zte.com.cn.camera.ui.IndicatorControlBar;
import zte.com.cn.camera.ui.PreviewFrameLayout;
import zte.com.cn.camera.ui.SecondLevelFlashControlBar;
import zte.com.cn.camera.ui.ShareSettingPopup;
import zte.com.cn.camera.ui.ZoomControl;
import zte.com.cn.camera.util.CameraConstant;
import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.CameraMessageKeyConstant;
import zte.com.cn.camera.util.CameraParameterKeyConstant;
import zte.com.cn.camera.util.Util;

/**
 * The camera screen: previews the open camera and saves the pictures the shutter takes.
 */
public class Camera extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
        IndicatorControl.Listener, PreviewCallback {
    private static final String TAG = "Camera";
    // Largest side of the thumbnail's bitmap, in pixels.
    private static final int THUMBNAIL_SIZE = 128;
    // The cinemagraph's run of preview frames, and the delay between them in its GIF.
    private static final int CINEMAGRAPH_FRAMES = 10;
    private static final int CINEMAGRAPH_FRAME_DELAY = 100; // ms
    // The object erase run of preview frames (the most its screen reads), and its folder.
    private static final int PHOTOCLEAR_FRAMES = 15;
    private static final String PHOTOCLEAR_FOLDER = "photoclear";
    // The self-timer's delay before the picture.
    private static final int SELF_TIMER_DELAY = 5000; // ms
    // The review time that keeps the picture shown until it is tapped.
    private static final int REVIEW_UNTIL_TAPPED = 9999; // s

    /**
     * The type the vendor camera features take for continuous-focus moves.
     */
    public interface AutoFocusMoveCallback extends android.hardware.Camera.AutoFocusMoveCallback {
    }

    /**
     * Null until openCamera succeeds and again after closeCamera; startPreview and the shutter
     * check it before using it.
     */
    private android.hardware.Camera mCameraDevice;
    /**
     * Index into the CameraInfo array built in initializeSettings, and the key of the local
     * preferences for that camera.
     */
    private int mCameraId;
    /**
     * Read once per open, then edited in place and written back whole by setCameraParameters and
     * by the zoom listener, so each push carries every earlier change.
     */
    private Parameters mParameters;
    private ComboPreferences mPreferences;
    /**
     * Only the settings the open camera supports; value returns null for any key missing here, and
     * each setter in setCameraParameters skips a null.
     */
    private PreferenceGroup mPreferenceGroup;
    private PreviewFrameLayout mPreviewFrameLayout;
    /**
     * The snap mode last seen, kept so onSharedPreferenceChanged can tell a switch into a panorama
     * mode from a reselection.
     */
    private String mSnapMode;
    // Preview frames that the shutter of a frame-run snap mode records.
    private final ArrayList<byte[]> mFrames = new ArrayList<byte[]>();
    /**
     * Which frame-run mode onPreviewFrame is recording for, and how many frames end the run.
     */
    private String mRecordingMode;
    private int mFramesWanted;
    // The burst being taken: how many pictures, the saved ones, and the sharpest so far.
    private int mBurstCount;
    private final ArrayList<String> mBurstPaths = new ArrayList<String>();
    /**
     * Set to -1 at the start of each burst; sharpness never returns less than 0, so the first
     * picture always becomes the best until a sharper one arrives.
     */
    private long mBestSharpness;
    private int mBestIndex;
    // The rotation of the pictures, from the open camera's mounting; the screen stays upright.
    private int mOrientation;
    private IndicatorControlBar mIndicatorControlBar;
    private CircleFlashImageView mFlashCircle;
    private SecondLevelFlashControlBar mFlashBar;
    private ZoomControl mZoomControl;
    private CompositionLine mCompositionLine;
    private ExpandIndicatorControlBar mSceneRow;
    private ShareSettingPopup mSharePopup;
    private SurfaceHolder mSurfaceHolder;
    /**
     * True from startPreview until a picture is taken or the camera closes; it stops a second
     * startPreview and ignores the shutter while false.
     */
    private boolean mPreviewing;
    private ImageView mThumbnail;
    private ImageView mReviewImage;
    /**
     * The last saved picture, handed to the share and delete menus of the thumbnail; null when
     * there is none.
     */
    private Uri mLastPictureUri;
    private Handler mHandler;
    /**
     * One player at a time; the previous one is released before the next tone is made.
     */
    private MediaPlayer mShutterPlayer;

    // The camera's own shutter sound is off; the chosen tone plays instead.
    private final ShutterCallback mShutterCallback = new ShutterCallback() {
        // Runs for each picture taken, so during a burst it plays once per shot.
        public void onShutter() {
            String tone = value(CameraParameterKeyConstant.KEY_SHUTTER_TONES);
            if (tone == null) {
                return;
            }
            // The tone of the last shot may still hold its player; releasing it first keeps only
            // one open.
            if (mShutterPlayer != null) {
                mShutterPlayer.release();
            }
            // The assets the settings list plays its samples from; tone4 is silence.
            mShutterPlayer = new MediaPlayer();
            try {
                // With the value "tone2", charAt(4) is '2' and the asset is CameraShot02.ogg; any
                // value not matching tone1 to tone3 plays Silence.ogg.
                Util.openFileDescriptor(tone.matches("tone[123]")
                        ? "CameraShot0" + tone.charAt(4) + ".ogg" : "Silence.ogg", mShutterPlayer);
                AdapterFeatures.setAudioStreamType(mShutterPlayer);
                mShutterPlayer.prepare();
                mShutterPlayer.start();
            } catch (Exception e) {
                CameraLog.e(TAG, "cannot play the shutter tone", e);
            }
        }
    };

    private final PictureCallback mJpegCallback = new PictureCallback() {
        // The camera stops its preview to take a picture, so the flag is cleared here and
        // startPreview can run again.
        public void onPictureTaken(byte[] jpeg, android.hardware.Camera camera) {
            mPreviewing = false;
            // A count of zero means a single or self-timed shot; a burst sets it before its first
            // takePicture.
            if (mBurstCount == 0) {
                storeImage(jpeg, "");
                updateThumbnail(jpeg);
                String review = value(CameraParameterKeyConstant.KEY_CAMERA_REVIEW_TIME);
                // Seconds to show the picture; null when the camera has no review setting, which
                // counts as zero and restarts the preview at once.
                int seconds = review == null ? 0 : Integer.parseInt(review);
                if (seconds == 0) {
                    startPreview();
                    return;
                }
                // The picture stays over the preview for the review time, or until it is tapped.
                mReviewImage.setImageBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
                mReviewImage.setVisibility(View.VISIBLE);
                // The value 9999 posts no restart; only a tap on mReviewImage posts
                // RESTART_PREVIEW then.
                if (seconds != REVIEW_UNTIL_TAPPED) {
                    // A review of 2 seconds posts the restart 2000 ms later; onPause removes it if
                    // the screen leaves first.
                    mHandler.sendEmptyMessageDelayed(CameraMessageKeyConstant.RESTART_PREVIEW,
                            seconds * 1000L);
                }
                return;
            }
            // The suffix is the picture's place in the burst, so the third picture gets "_2";
            // storeImage appends a further number if that title is taken.
            mBurstPaths.add(storeImage(jpeg, "_" + mBurstPaths.size()));
            updateThumbnail(jpeg);
            // Decodes the whole picture a second time to score it.
            long sharpness = sharpness(jpeg);
            // Strictly greater, so a tie keeps the earlier picture as the best.
            if (sharpness > mBestSharpness) {
                mBestSharpness = sharpness;
                mBestIndex = mBurstPaths.size() - 1;
            }
            // The camera must be previewing before it can take another picture, so the preview
            // restarts before the next takePicture.
            startPreview();
            // With a count of 5, pictures one to four each request the next and the fifth ends the
            // burst.
            if (mBurstPaths.size() < mBurstCount) {
                camera.takePicture(mShutterCallback, null, this);
            } else {
                // Reset before the selector opens, so a later shutter press is not taken for part
                // of this burst.
                mBurstCount = 0;
                startSmartSelector();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays portrait, so the picture rotation depends on the camera mounting alone.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.camera);
        ControllerCenter controller = ControllerCenter.getInstance();
        mPreferences = new ComboPreferences(this);
        // Global preferences are upgraded before the camera id is read from them, and the local
        // preferences of that camera are upgraded after it is known.
        controller.upgradeGlobalPreferences(mPreferences.getGlobal());
        mCameraId = controller.readPreferredCameraId(mPreferences);
        CameraEntity.setCameraId(mCameraId);
        controller.upgradeLocalPreferences(mPreferences.getLocal(mCameraId));
        mPreviewFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame);
        SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
        // The surface callbacks start the preview when the surface appears after the camera has
        // opened.
        preview.getHolder().addCallback(this);
        findViewById(R.id.shutter_button).setOnClickListener(this);
        mThumbnail = (ImageView) findViewById(R.id.thumbnail);
        mIndicatorControlBar = (IndicatorControlBar) findViewById(R.id.indicator_bar);
        mIndicatorControlBar.setListener(this);
        // The controls must exist before onResume opens the camera, because initializeSettings
        // initializes them.
        findControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    private void openCamera() {
        // Null when the camera cannot be opened; the toast shows and nothing else is set up, so
        // the shutter stays inert.
        mCameraDevice = CameraHolder.instance().tryOpen(mCameraId);
        if (mCameraDevice == null) {
            Toast.makeText(this, R.string.cannot_connect_camera, Toast.LENGTH_LONG).show();
            return;
        }
        // The camera's own shutter sound is turned off so that mShutterCallback plays the chosen
        // tone in its place.
        AdapterFeatures.enableShutterSound(mCameraDevice, false);
        initializeSettings();
        startPreview();
    }

    // Loads the settings the open camera supports and applies the stored ones to it.
    private void initializeSettings() {
        ControllerCenter controller = ControllerCenter.getInstance();
        mParameters = mCameraDevice.getParameters();
        // Every camera's info is read, because the preference loader takes the whole array as well
        // as the id.
        CameraInfo[] infos = new CameraInfo[android.hardware.Camera.getNumberOfCameras()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new CameraInfo();
            android.hardware.Camera.getCameraInfo(i, infos[i]);
        }
        mPreferenceGroup = controller.loadCameraPreferences(this, mParameters, mCameraId, infos);
        CameraInfo info = infos[mCameraId];
        // A front camera mounted at 270 gives (360 - 270) % 360 = 90, mirroring it for display; a
        // back camera mounted at 90 uses 90 as it is.
        mCameraDevice.setDisplayOrientation(info.facing == CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation) % 360 : info.orientation);
        // The raw mounting angle, used for the JPEG rotation, for storeImage and for the burst
        // selector.
        mOrientation = info.orientation;
        mParameters.setRotation(mOrientation);
        controller.initialCameraPictureSize(this, mParameters);
        mSnapMode = value(CameraParameterKeyConstant.KEY_SNAPMODE);
        // The flash argument is true only when the camera offers a flash mode setting.
        mIndicatorControlBar.initialize(this, mPreferenceGroup,
                mPreferenceGroup.findPreference(CameraParameterKeyConstant.KEY_FLASH_MODE) != null, null);
        mIndicatorControlBar.setCameraPickerEnable(true);
        initializeControls();
        // Runs last, since it shows the composition line and sizes the preview frame through
        // controls set up above.
        setCameraParameters();
    }

    // Sets the stored values of the settings the camera supports on it.
    private void setCameraParameters() {
        // Picture size comes first because updatePreviewFrame, at the end, reads it back from
        // mParameters.
        ControllerCenter.getInstance().setCameraPictureSize(
                value(CameraParameterKeyConstant.KEY_PICTURE_SIZE),
                mParameters.getSupportedPictureSizes(), mParameters, this);
        String sceneMode = value(CameraParameterKeyConstant.KEY_SCENE_MODE);
        if (sceneMode != null) {
            mParameters.setSceneMode(sceneMode);
        }
        String iso = value(CameraParameterKeyConstant.KEY_ISO);
        if (iso != null) {
            AdapterFeatures.setISO(mParameters, iso);
        }
        String whiteBalance = value(CameraParameterKeyConstant.KEY_WHITE_BALANCE);
        if (whiteBalance != null) {
            mParameters.setWhiteBalance(whiteBalance);
        }
        String effect = value(CameraParameterKeyConstant.KEY_COLOR_EFFECT);
        if (effect != null) {
            mParameters.setColorEffect(effect);
        }
        if (mPreferenceGroup.findPreference(CameraParameterKeyConstant.KEY_EXPOSURE) != null) {
            // Exposure is read from the preferences through the controller rather than from the
            // preference group's value.
            mParameters.setExposureCompensation(ControllerCenter.getInstance().readExposure(mPreferences));
        }
        String flashMode = value(CameraParameterKeyConstant.KEY_FLASH_MODE);
        if (flashMode != null) {
            mParameters.setFlashMode(flashMode);
        }
        String brightness = value(CameraParameterKeyConstant.KEY_BRIGHTNESS);
        if (brightness != null) {
            // Brightness, contrast, saturation and sharpness are stored as strings and parsed to
            // integers for the adapter.
            AdapterFeatures.setBrightness(mParameters, Integer.parseInt(brightness));
        }
        String contrast = value(CameraParameterKeyConstant.KEY_CONTRAST);
        if (contrast != null) {
            AdapterFeatures.setContrast(mParameters, Integer.parseInt(contrast));
        }
        String saturation = value(CameraParameterKeyConstant.KEY_SATURATION);
        if (saturation != null) {
            AdapterFeatures.setSaturation(mParameters, Integer.parseInt(saturation));
        }
        String sharpness = value(CameraParameterKeyConstant.KEY_SHARPNESS);
        if (sharpness != null) {
            AdapterFeatures.setSharpness(mParameters, Integer.parseInt(sharpness));
        }
        String stabilization = value(CameraParameterKeyConstant.KEY_STABILIZATION);
        if (stabilization != null) {
            AdapterFeatures.setStabilization(mParameters, stabilization);
        }
        String redeye = value(CameraParameterKeyConstant.KEY_REDEYE_REDUCTION);
        if (redeye != null) {
            AdapterFeatures.setRedeyeReductionMode(mParameters, redeye);
        }
        String blink = value(CameraParameterKeyConstant.KEY_BLINK_DETECTION);
        if (blink != null) {
            AdapterFeatures.setBlinkDetectionMode(mParameters, blink);
        }
        String antibanding = value(CameraParameterKeyConstant.KEY_ANTIBANDING);
        if (antibanding != null) {
            mParameters.setAntibanding(antibanding);
        }
        // One push to the camera after all the settings above have been set on mParameters.
        mCameraDevice.setParameters(mParameters);
        mCompositionLine.setVisibility("on".equals(value(CameraParameterKeyConstant.KEY_COMPOSITION_LINE))
                ? View.VISIBLE : View.GONE);
        updatePreviewFrame();
    }

    /**
     * Returns the stored value of a setting, or null when the open camera does not support it.
     */
    private String value(String key) {
        ListPreference pref = mPreferenceGroup.findPreference(key);
        return pref == null ? null : pref.getValue();
    }

    /**
     * Reapplies every setting, then checks whether the snap mode has just changed into a panorama
     * mode.
     */
    public void onSharedPreferenceChanged() {
        setCameraParameters();
        String snapMode = mSnapMode;
        mSnapMode = value(CameraParameterKeyConstant.KEY_SNAPMODE);
        // Only a change into a panorama mode opens the panorama screen; choosing the same mode
        // again does nothing.
        if (mSnapMode != null && !mSnapMode.equals(snapMode)
                && (CameraConstant.SNAP_MODE_MORPHOPANORAMA.equals(mSnapMode)
                || CameraConstant.SNAP_MODE_PANORAMA.equals(mSnapMode))) {
            // The program's panorama module takes the pictures of both panorama modes.
            startActivity(new Intent(this, MainApp.class));
        }
    }

    public void onRestorePreferencesClicked() {
        ControllerCenter.getInstance().restorePreferences(this, mPreferences, mParameters);
        // As when the camera opens, so the restored values go through its filters.
        initializeSettings();
    }

    /**
     * The choice is stored first, the current camera is closed while mCameraId still names it, and
     * only then is the id switched and the new camera opened.
     */
    public void onCameraPickerClicked(int cameraId) {
        ControllerCenter controller = ControllerCenter.getInstance();
        controller.writePreferredCameraId(mPreferences, cameraId);
        closeCamera();
        mCameraId = cameraId;
        CameraEntity.setCameraId(cameraId);
        controller.upgradeLocalPreferences(mPreferences.getLocal(cameraId));
        openCamera();
    }

    // The preview frame takes the aspect ratio of the picture size.
    private void updatePreviewFrame() {
        Size size = mParameters.getPictureSize();
        // 4000x3000 gives 1.333 and the 4:3 mark, 1920x1080 gives 1.778 and the 16:9 mark; a ratio
        // more than 0.02 from all four, such as 5:4, keeps the other mark.
        double ratio = (double) size.width / size.height;
        int mark = CameraConstant.ASPECTRATIO_MARK_OTHER;
        if (Math.abs(ratio - 16.0 / 9) < 0.02) {
            mark = CameraConstant.ASPECTRATIO_MARK_16_9;
        } else if (Math.abs(ratio - 4.0 / 3) < 0.02) {
            mark = CameraConstant.ASPECTRATIO_MARK_4_3;
        } else if (Math.abs(ratio - 11.0 / 9) < 0.02) {
            mark = CameraConstant.ASPECTRATIO_MARK_11_9;
        } else if (Math.abs(ratio - 3.0 / 2) < 0.02) {
            mark = CameraConstant.ASPECTRATIO_MARK_3_2;
        }
        // The mark is shared through CameraEntity and given to the composition line, while the
        // preview frame takes the exact ratio.
        CameraEntity.setmRatioValue(mark);
        mPreviewFrameLayout.setAspectRatio(ratio);
        mCompositionLine.setAspectration(mark);
    }

    // Finds the screen's other controls and joins them to the screen.
    private void findControls() {
        // One listener serves both the flash strip and the scene row.
        IndicatorControl.OnIndicatorEventListener closePopup =
                new IndicatorControl.OnIndicatorEventListener() {
            public void onIndicatorEvent(int event) {
                // A tap on the flash strip or the scene row closes the bar's open popup.
                mIndicatorControlBar.dismissSettingPopup();
            }
        };
        mFlashCircle = (CircleFlashImageView) findViewById(R.id.flash_control_circle);
        mFlashCircle.setFlashListener(new CircleFlashImageView.FlashIconClickedListener() {
            public void onFlashValueChanged(String value) {
                // The button has stored the mode it stepped to.
                setCameraParameters();
            }
        });
        mFlashBar = (SecondLevelFlashControlBar) findViewById(R.id.second_level_flash_bar);
        mFlashBar.setOnIndicatorEventListener(closePopup);
        mFlashBar.setFlashChangedListener(new SecondLevelFlashControlBar.FlashChangedListener() {
            public void onFlashChanged(String value) {
                // The preference stores the index of the chosen value; the circle icon then
                // follows so both flash controls show the same mode.
                ListPreference pref = mPreferenceGroup
                        .findPreference(CameraParameterKeyConstant.KEY_FLASH_MODE);
                pref.setValueIndex(pref.findIndexOfValue(value));
                mFlashCircle.setFlashIconByValue(value);
                setCameraParameters();
            }
        });
        mSceneRow = (ExpandIndicatorControlBar) findViewById(R.id.indicator_control);
        mSceneRow.setListener(this);
        mSceneRow.setOnIndicatorEventListener(closePopup);
        mZoomControl = (ZoomControl) findViewById(R.id.vertical_zoom_control);
        mZoomControl.setOnZoomChangeListener(new ZoomControl.OnZoomChangedListener() {
            // The index is a step into the camera's zoom ratios and is pushed to the camera at
            // once.
            public void onZoomValueChanged(int index) {
                mParameters.setZoom(index);
                mCameraDevice.setParameters(mParameters);
            }
        });
        mCompositionLine = (CompositionLine) findViewById(R.id.compositionLine);

        ViewGroup frame = (ViewGroup) findViewById(R.id.frame_layout);
        // The popup is added to the frame and registered with CameraExtEntity, as is the handler
        // below, so that its delete action can post UPDATE_THUMBNAIL_BUTTON here.
        mSharePopup = (ShareSettingPopup) getLayoutInflater().inflate(R.layout.share_setting_popup,
                frame, false);
        frame.addView(mSharePopup);
        CameraExtEntity.setmPop(mSharePopup);
        // Bound to the main looper, so every message runs on the UI thread with the views.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CameraMessageKeyConstant.UPDATE_THUMBNAIL_BUTTON) {
                    // The popup deleted the last picture; the screen knows no earlier one.
                    mLastPictureUri = null;
                    mThumbnail.setImageDrawable(null);
                    mThumbnail.setVisibility(View.INVISIBLE);
                } else if (msg.what == CameraMessageKeyConstant.RESTART_PREVIEW) {
                    // The review is over.
                    mReviewImage.setVisibility(View.GONE);
                    startPreview();
                } else if (msg.what == CameraMessageKeyConstant.TIMINGPHOTO && mPreviewing) {
                    mCameraDevice.takePicture(mShutterCallback, null, mJpegCallback);
                }
            }
        };
        CameraExtEntity.setmHandler(mHandler);
        mReviewImage = (ImageView) findViewById(R.id.review_image);
        mReviewImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any delayed restart is removed first, so a tap restarts the preview once and no
                // later message repeats it.
                mHandler.removeMessages(CameraMessageKeyConstant.RESTART_PREVIEW);
                mHandler.sendEmptyMessage(CameraMessageKeyConstant.RESTART_PREVIEW);
            }
        });
        mThumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while the menu is open closes it.
                if (mSharePopup.getVisibility() == View.VISIBLE) {
                    mSharePopup.setVisibility(View.GONE);
                } else {
                    // Built afresh on each open with the last picture's URI, which can be null.
                    mSharePopup.initializeSharePop(Camera.this, mLastPictureUri);
                    mSharePopup.setVisibility(View.VISIBLE);
                }
            }
        });
        mThumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                mSharePopup.initializeDeletePop(Camera.this, mLastPictureUri);
                mSharePopup.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    // Sets the controls up for the open camera and its settings.
    private void initializeControls() {
        // The flash setting is an IconListPreference, so both flash controls can show its icons.
        IconListPreference flash = (IconListPreference) mPreferenceGroup
                .findPreference(CameraParameterKeyConstant.KEY_FLASH_MODE);
        if (flash != null) {
            mFlashCircle.initialize(this, flash);
            mFlashBar.initialize(this, flash);
        }
        mFlashBar.setVisibility(flash == null ? View.GONE : View.VISIBLE);
        // The row makes its buttons anew from this camera's scene modes.
        mSceneRow.removeAllViews();
        if (mPreferenceGroup.findPreference(CameraParameterKeyConstant.KEY_SCENE_MODE) != null) {
            mSceneRow.newInitialize(this, mPreferenceGroup, CameraParameterKeyConstant.KEY_SCENE_MODE);
        }
        // Hidden when the camera offered no scene modes and the row is empty.
        mSceneRow.setVisibility(mSceneRow.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        if (mParameters.isZoomSupported()) {
            // The camera gives each ratio times 100.
            List<Integer> ratios = mParameters.getZoomRatios();
            float[] zoomRatios = new float[ratios.size()];
            for (int i = 0; i < zoomRatios.length; i++) {
                zoomRatios[i] = ratios.get(i) / 100f;
            }
            mZoomControl.setZoomMax(mParameters.getMaxZoom());
            mZoomControl.setZoomRatios(zoomRatios);
            // Starts the control at the camera's current zoom step.
            mZoomControl.setZoomIndex(mParameters.getZoom());
            mZoomControl.updateZoomRatioText();
        }
        mZoomControl.setVisibility(mParameters.isZoomSupported() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        // A review or a self-timer ends with the screen.
        mHandler.removeMessages(CameraMessageKeyConstant.RESTART_PREVIEW);
        mHandler.removeMessages(CameraMessageKeyConstant.TIMINGPHOTO);
        mReviewImage.setVisibility(View.GONE);
        closeCamera();
        super.onPause();
    }

    /**
     * Stops the preview before releasing; the device reference is dropped and CameraHolder, which
     * opened it, releases it.
     */
    private void closeCamera() {
        if (mCameraDevice != null) {
            mCameraDevice.stopPreview();
            mPreviewing = false;
            mCameraDevice = null;
            CameraHolder.instance().release();
        }
    }

    private void startPreview() {
        // It needs both the camera and the surface, which arrive in either order, so each side
        // calls it and whichever comes second starts the preview; a running preview is left alone.
        if (mCameraDevice == null || mSurfaceHolder == null || mPreviewing) {
            return;
        }
        try {
            mCameraDevice.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            CameraLog.e(TAG, "setPreviewDisplay failed", e);
            return;
        }
        mCameraDevice.startPreview();
        mPreviewing = true;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        startPreview();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceHolder = holder;
        startPreview();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Later startPreview calls return early until a new surface is created.
        mSurfaceHolder = null;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.shutter_button) {
            onShutterButtonClick();
        }
    }

    private void onShutterButtonClick() {
        // The shutter is ignored while no camera is open or while a picture or review is in
        // progress.
        if (mCameraDevice == null || !mPreviewing) {
            return;
        }
        long space = Storage.getAvailableSpace(this);
        // Values below the threshold include the special codes for preparing, unavailable and
        // unknown storage, each with its own hint; any other low value means too little space.
        if (space < Storage.LOW_STORAGE_THRESHOLD) {
            int hint;
            if (space == Storage.PREPARING) {
                hint = R.string.preparing_sd;
            } else if (space == Storage.UNAVAILABLE) {
                hint = R.string.no_storage;
            } else if (space == Storage.UNKNOWN_SIZE) {
                hint = R.string.access_sd_fail;
            } else {
                hint = R.string.not_enough_space;
            }
            Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
            return;
        }
        String snapMode = value(CameraParameterKeyConstant.KEY_SNAPMODE);
        if (CameraConstant.SNAP_MODE_CINEMAGRAPH.equals(snapMode)) {
            recordFrames(snapMode, CINEMAGRAPH_FRAMES);
        } else if (CameraConstant.SNAP_MODE_PHOTOCLEAR.equals(snapMode)) {
            recordFrames(snapMode, PHOTOCLEAR_FRAMES);
        } else if (CameraConstant.SNAP_MODE_BURST.equals(snapMode)) {
            // The burst size is stored as a string, falling back to the default in the resources.
            mBurstCount = Integer.parseInt(mPreferences.getString(CameraParameterKeyConstant.KEY_SNAPMODE_BURST,
                    getString(R.string.pref_camera_burstmode_default)));
            mBurstPaths.clear();
            mBestSharpness = -1;
            mCameraDevice.takePicture(mShutterCallback, null, mJpegCallback);
        } else if (CameraConstant.SNAP_MODE_TIMING.equals(snapMode)) {
            // After five seconds the handler takes the picture, provided the preview is still
            // running.
            mHandler.sendEmptyMessageDelayed(CameraMessageKeyConstant.TIMINGPHOTO, SELF_TIMER_DELAY);
        } else {
            mCameraDevice.takePicture(mShutterCallback, null, mJpegCallback);
        }
    }

    // Hands the next count preview frames to onPreviewFrame.
    private void recordFrames(String snapMode, int count) {
        mRecordingMode = snapMode;
        mFramesWanted = count;
        mFrames.clear();
        // From here each preview frame goes to onPreviewFrame until the count is reached.
        mCameraDevice.setPreviewCallback(this);
    }

    public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
        // Keeps its own copy of each frame.
        mFrames.add(data.clone());
        if (mFrames.size() < mFramesWanted) {
            return;
        }
        // Detached as soon as the count is reached, so no further frames are recorded.
        camera.setPreviewCallback(null);
        Size size = mParameters.getPreviewSize();
        if (CameraConstant.SNAP_MODE_CINEMAGRAPH.equals(mRecordingMode)) {
            startCinemagraph(size.width, size.height);
        } else {
            startObjectErase(size.width, size.height);
        }
        // The frames have been written to files by then, so the list is emptied for the next run.
        mFrames.clear();
    }

    // Dumps the frames as NNN.yuv into the object erase folder and opens its screen.
    private void startObjectErase(int width, int height) {
        File dir = new File(getCacheDir(), PHOTOCLEAR_FOLDER);
        // Files of an earlier run are removed before the new frames are written.
        FileOperator.cleanDir(dir);
        ObjectEreaseUtils.setSavedPath(dir.getPath() + "/");
        for (int i = 0; i < mFrames.size(); i++) {
            // Fifteen frames become 000.yuv to 014.yuv.
            ObjectEreaseUtils.dumpRawData(String.format("%03d.yuv", i), mFrames.get(i), this);
        }
        Intent intent = new Intent(this, ObjectEreasePreviewActivity.class);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("still_image_mode", false);
        intent.putExtra("process_path", 1);
        startActivity(intent);
    }

    // Writes the frames as <dir><image_input>NNN.jpg, numbered from 1, and opens the painting screen.
    private void startCinemagraph(int width, int height) {
        File dir = new File(getCacheDir(), getString(R.string.folder_tmp));
        FileOperator.cleanDir(dir);
        dir.mkdirs();
        String inputDir = dir.getPath() + "/";
        // One bitmap is reused for each frame's conversion.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < mFrames.size(); i++) {
            ImageConverterJNI.yvu420sp2bmp(width, height, mFrames.get(i), bitmap);
            // Frame 0 is written with the number 001, frame 9 with 010.
            String path = inputDir + getString(R.string.image_input) + String.format("%03d.jpg", i + 1);
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                CameraLog.e(TAG, "cannot write " + path, e);
                return;
            }
        }
        bitmap.recycle();
        Intent intent = new Intent(this, DrawActivity.class);
        // For ten frames this is {1, 11}: the first file number and one past the last written.
        intent.putExtra("frameNum", new int[] {1, mFrames.size() + 1});
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("duration", CINEMAGRAPH_FRAME_DELAY);
        intent.putExtra("inputdir", inputDir);
        startActivity(intent);
    }

    // Saves the picture, titled by its date and the suffix; returns the file's path.
    private String storeImage(byte[] jpeg, String suffix) {
        long date = System.currentTimeMillis();
        // Named after the time of saving in the resource's date format, followed by the suffix.
        String name = new SimpleDateFormat(getString(R.string.image_file_name_format))
                .format(new Date(date)) + suffix;
        // A title already taken in this second gets a number.
        String title = name;
        // If the title is taken, "_1", then "_2" and so on are appended until no file has that
        // path.
        for (int i = 1; new File(Storage.generateFilepath(title)).exists(); i++) {
            title = name + "_" + i;
        }
        Size size = mParameters.getPictureSize();
        // Also updates the URI that the thumbnail menus act on.
        mLastPictureUri = Storage.addImage(getContentResolver(), title, "jpeg", date, lastLocation(),
                mOrientation, jpeg, size.width, size.height);
        return Storage.generateFilepath(title);
    }

    // The newest location any provider knows, when the setting asks for it; else null.
    private Location lastLocation() {
        if (!"on".equals(value(CameraParameterKeyConstant.KEY_RECORD_LOCATION))) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location last = null;
        // Only enabled providers are asked, and the fix with the latest time wins; with no fix at
        // all the result is null.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    // A simple measure of sharpness: the summed difference between neighbouring pixels.
    private static long sharpness(byte[] jpeg) {
        // An undecodable picture scores 0, below any real burst picture.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return 0;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds every pixel of the full-size picture at once.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        long sum = 0;
        // Each pixel is compared with its right and lower neighbours on the green channel, so the
        // last row and column are never starting points; greens of 10 and 40 side by side add 30.
        for (int y = 0; y + 1 < height; y++) {
            for (int x = 0; x + 1 < width; x++) {
                int green = Color.green(pixels[y * width + x]);
                sum += Math.abs(green - Color.green(pixels[y * width + x + 1]))
                        + Math.abs(green - Color.green(pixels[(y + 1) * width + x]));
            }
        }
        return sum;
    }

    // Opens the best-shot selector on the burst just taken.
    private void startSmartSelector() {
        // Every picture of the burst carries the same rotation.
        ArrayList<Integer> orientations = new ArrayList<Integer>();
        for (int i = 0; i < mBurstPaths.size(); i++) {
            orientations.add(mOrientation);
        }
        Intent intent = new Intent(OptimizationSmartSelector.START_SMART_SELECTOR);
        intent.setClass(this, OptimizationSmartSelector.class);
        intent.putStringArrayListExtra(OptimizationSmartSelector.KEY_IMAGE_FILE_PATHS,
                new ArrayList<String>(mBurstPaths));
        intent.putIntegerArrayListExtra(OptimizationSmartSelector.KEY_IMAGE_ORIENTATIONS, orientations);
        intent.putExtra(OptimizationSmartSelector.KEY_BEST_IMAGE_INDEX, mBestIndex);
        startActivity(intent);
    }

    private void updateThumbnail(byte[] jpeg) {
        // A first pass reads only the size, so the second can decode a reduced bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        // A 4000x3000 picture gives 4000 / 128 = 31, which the decoder rounds down to a power of
        // two, 16, giving 250x187; pictures under 128 pixels give 0 and are kept at 1.
        options.inSampleSize = Math.max(1,
                Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        mThumbnail.setImageBitmap(bitmap);
        // The thumbnail hides when the picture cannot be decoded.
        mThumbnail.setVisibility(bitmap == null ? View.INVISIBLE : View.VISIBLE);
    }
}
