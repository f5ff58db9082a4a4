/*
 * Runs a live panorama capture: camera preview frames arrive in the single buffer mCameraBuff, are
 * turned a half turn when the back camera is mounted at 270 degrees, and pass through a small
 * state machine (uninitialized, initialized, process, stop) into the stitcher, whose preview is
 * drawn either by the GL renderer or as a bitmap in an ImageView. The start button locks exposure
 * and white balance, fixes the EXIF orientation and asks for autofocus, and the focus callback
 * moves the next frame into stitching, where each frame's status code decides whether to warn, arm
 * a timeout or end the session. Ending saves a bounding and a clipped JPEG, registers them with
 * MediaStore, writes EXIF tags and opens the result activity. Gyroscope events are integrated into
 * a rotation matrix that the frame path reads under mSensorLockObj, and when input saving is on,
 * frames and sensor samples are logged to files that refer to each other by index.
 */
package zte.com.cn.camera.morphopanorama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalravik.app.quickpanorama.MorphoImageStitcher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.camera.CameraAppImpl;
import zte.com.cn.camera.R;

/**
 * The activity is its own listener for camera frames, pictures, focus, shutter, clicks, touches,
 * gestures, sensors, location and the panorama timer, so all of these callbacks share the fields
 * below without any other owner. Only frames delivered into the queued buffer reach
 * onPreviewFrame, which is why every frame path ends by queuing mCameraBuff again, starting a
 * capture, or leaving that to the render-finished message.
 */
public class QuickPanoramaApp extends Activity implements Camera.PreviewCallback,
        Camera.PictureCallback, Camera.AutoFocusCallback, Camera.ShutterCallback,
        View.OnClickListener, View.OnTouchListener,
        LocationListener,
        SensorEventListener,
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        PanoramaTimer.PanoramaTimerListener{
    
    /**
     * Assigned in onCreate rather than here, and shared by every log call in the class, including
     * the static reflection helpers.
     */
    private static String LOG_TAG ;
    /**
     * UNINITIALIZED lasts until the first frame runs panorama_initialize; INITIALIZED shows a live
     * preview without stitching a session; PROCESS stitches every frame; STOP makes onPreviewFrame
     * ignore frames.
     */
    private static final int PANORAMA_STATE_UNINITIALIZED = 0;
    private static final int PANORAMA_STATE_INITIALIZED = 1;
    private static final int PANORAMA_STATE_PROCESS = 2;
    private static final int PANORAMA_STATE_STOP = 3;

    private static final String SAVE_PREF_NAME = "panorame_setting.ini";
    private static final String SAVE_RAW_EXTENSION = ".raw";
    private static final String SAVE_JPG_EXTENSION = ".jpg";

    /**
     * Base names of the four per-sensor logs and the per-frame summary that onStop writes into the
     * session's input image folder when input saving is on.
     */
    private static final String SENSOR_GYR_FILE_NAME            = "sg";
    private static final String SENSOR_ACC_FILE_NAME            = "sa";
    private static final String SENSOR_ORI_FILE_NAME            = "so";
    private static final String SENSOR_ROT_FILE_NAME            = "sr";
    private static final String SENSOR_SENSOR_INFO_FILE_NAME    = "input_sensor_info";
    private static final String SAVE_TXT_EXTENSION  = ".txt";
    private static final String SEPARATER           = "\t";
    /**
     * Converts SensorEvent nanosecond timestamps to seconds; for example, a gap of 20,000,000 ns
     * becomes 0.02 s.
     */
    private static final float  NS2S                = 1.0f / 1000000000.0f;
    /**
     * Below this angular speed the gyroscope axis is left unnormalised, so a device at rest never
     * divides by a value near zero.
     */
    private static final double  EPSILON             = 1.0e-8;
    /**
     * The 4x4 form accepted by getRotationMatrix and remapCoordinateSystem for inRM and outRM.
     */
    private static final int MATRIX_SIZE = 16;
    private QuickPanoramaApp mActivity;
    
    private Button mPanoramaStartButton;
    private Button mPanoramaEndButton;
    private Button mPanoramaReStartButton;
    private ImageView mPanoramaView;
    private ImageView mBackView;
    private GLSurfaceView mGLPanoramaView;
    private ToggleButton mShootingModeButton;
    
    private TextView mAttachTimeOnceTextView;
    private TextView mAttachTimeAverageTextView;
    private TextView mGetPITimeTitleTextView;
    private TextView mGetPITimeOnceTextView;
    private TextView mGetPITimeAverageTextView;
    private TextView mFrameIntervalOnceTextView;
    private TextView mFrameIntervalAverageTextView;
    private TextView mFrameRateOnceTextView;
    private TextView mFrameRateAverageTextView;
    private TableLayout PTimeTableLayout;
    
    private ToggleButton mToggleButton_WireFrame;
    private ProgressBar mProgressBar_UsableHeap;
    
    private Camera mCamera = null;
    
    private int mPanoramaState = PANORAMA_STATE_UNINITIALIZED;
    
    /**
     * One-element arrays serve as out parameters for the stitcher: initialize fills mMaxHeapSize,
     * getUsedHeapSize fills mUsedHeapSize and attach fills mStatus.
     */
    private int[] mMaxHeapSize = new int[1];
    private int[] mUsedHeapSize = new int[1];
    private int[] mStatus = new int[1];
    
    /**
     * Frames stitched in the current session; reset when start is pressed, it numbers saved input
     * frames, names still images and is the frame index in the sensor summary.
     */
    private int mPreviewCount = 0;
    
    private String mSaveDirPath;
    private String mSaveStillImgDir;
    private String mSaveInputImgDir;
    private Bitmap mPreviewBitmap = null;
    /**
     * While true, onPreviewFrame drops every frame; it is raised while a result is saved or the
     * session ends and when the surface is destroyed.
     */
    private boolean mFinishFlg = false;
    /**
     * The only buffer handed to the camera. A frame arrives only in a queued buffer, so each frame
     * path must queue it again (or take a picture, whose callback queues it) or the preview stops
     * delivering frames.
     */
    private byte[] mCameraBuff;
    /**
     * Camera preview size taken from the intent; mPreviewWidth and mPreviewHeight below are the
     * surface size rounded down to even numbers and size the stitched bitmap.
     */
    private int mCameraWidth;
    private int mCameraHeight;
    private int mPreviewWidth;
    private int mPreviewHeight;
    
    /**
     * Written by attach; the code treats a value of zero or more as an image taken into the
     * panorama on that frame, which triggers the click sound or a still capture.
     */
    private int[] mIndex = new int[1];
    /**
     * 0 lets the stitcher choose frames, 1 is a tap request in manual mode, and -1 is set after
     * the requested frame is used so one tap gives one shot. The tap callback and the frame path
     * both lock on this array.
     */
    private int[] mUseImage = new int[1];
    
    /**
     * Chooses whether startCapture asks for the raw or the JPEG picture callback and which format
     * onPictureTaken passes to registerStillImage.
     */
    private boolean isSupportedRawPicture = false;
    
    private int mGLPostView;
    /**
     * Compared with MainApp.LOCK_SETTING_ON when start is pressed to decide whether exposure and
     * white balance are locked.
     */
    private int mAELockSettingValue;
    private int mAWBLockSettingValue;
    private int mSaveInImagesValue;
    private int mFixCurImage;
    private int mAlphaBlendImageFrame;
    
    private int preview_width;
    private int preview_height;
    private int picture_width;
    private int picture_height;
    private int mRenderingMode;
    private int mGuideType;
    private int mProjectionType;
    private boolean mUseStillImage;
    private boolean mUseSensorForAWF;
    private boolean mUseSensorForGA;
    private double mAngleOfViewDegree;
    private int mMotionlessThres;
    private int mUseThres;
    private int mAlignmentMode;
    
    private SensorManager mSensorManager;
    private Sensor mGyroscope = null;
    private Sensor mAccelerometer = null;
    private Sensor mOrientation = null;
    private Sensor mMagneticField = null;
    private Sensor mRotationVector = null;
    private ArrayList<SensorInfo> mGyroscopeList;
    private ArrayList<SensorInfo> mAccelerometerList;
    private ArrayList<SensorInfo> mOrientationList;
    private ArrayList<SensorInfo> mRotationVectorList;
    private ArrayList<SensorInfoManager> mSensorInfoMngList;
    /**
     * Running indices of logged samples; starting at -1 makes the first sample index 0, and a -1
     * in a SensorInfoManager means no sample of that kind had arrived for that frame.
     */
    private int mGyroscopeIx = -1;
    private int mAccelerometerIx = -1;
    private int mOrientationIx = -1;
    private int mRotationVectorIx = -1;
    /**
     * Rotation matrix from accelerometer and magnetic field, and the same matrix after remapping,
     * feeding getOrientation.
     */
    private float[] inRM = new float[MATRIX_SIZE];
    private float[] outRM = new float[MATRIX_SIZE];
    /**
     * Smoothed azimuth, pitch and roll in degrees, kept across events so each new reading is
     * blended in.
     */
    private double[] mOrientationValues = new double[3];
    private float[] orientationValues = new float[3];
    /**
     * Null until a sample of that kind arrives; both are cleared after each fusion so every
     * orientation is computed from a fresh pair.
     */
    private float[] magneticValues = null;
    private float[] accelerometerValues = null;
    private long accelerometerTimeStamp;
    private long magneticTimeStamp;
    
    /**
     * Incremental rotation quaternion (x, y, z, w) from the latest gyroscope interval.
     */
    private final float[] mDeltaRotationVector = new float[4];
    /**
     * Zero means no gyroscope event has been seen yet, so no interval can be measured.
     */
    private long        prev_timestamp =0 ;
    private float[]     mDeltaRotationMatrix = new float[9];
    /**
     * Accumulated device rotation, reset to identity at the first preview or processed frame and
     * copied to the stitcher on each frame under mSensorLockObj.
     */
    private float[]     mCurRotationMatrix = new float[9];
    private float[] mRotationMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * IDENTITY_MATRIX is the 3x3 identity, in row-major order.
     */
    private static final float[] IDENTITY_MATRIX = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * SWAP_XY_MATRIX is the permutation that swaps the first two axes. Right-multiplying by it
     * exchanges columns 0 and 1.
     */
    private static final float[] SWAP_XY_MATRIX = {0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * Scratch space for mul_matrix_3x3 that lets the destination also be one of the inputs; being
     * static, it is shared by every instance.
     */
    private static float[] tmp_buffer = new float[9];
    /**
     * Double copy of mCurRotationMatrix, the form setAngleMatrix takes.
     */
    private double[] mRotationMatrixD = new double[9];
    
    /**
     * ORIENTATION_NORMAL is used until a capture fixes the orientation.
     */
    private int mExifOrientation = ExifInterface.ORIENTATION_NORMAL;
    /**
     * Set when start is pressed; it names both output files and is the MediaStore date taken.
     */
    private long mDateTaken;
    
    private LocationManager mLocationManager;
    private Location mLocation = null;
    
    private ImageConverterJNI mImageConverter = null;
    private MorphoImageStitcher mMorphoImageStitcher = null;
    private PanoramaViewRenderer mRenderer;
    private MorphoImageStitcher.PanoramaInitParam mPanoramaInitParam;
    private PanoramaTimer mPanoramaTimer;
    
    /**
     * mSensorLockObj keeps the gyroscope matrix and sensor indices consistent between the sensor
     * thread and the frame path.
     */
    private Object mPreviewCallbackLockObj = new Object();
    private Object mSensorLockObj = new Object();
    
    /**
     * Set by onPauseProcess so that onResumeProcess knows to put the state back to INITIALIZED.
     */
    private boolean mOnpaused;
    private PreviewThread previewDataGetThread ;
    private GestureDetector mGestureDetector;
    private Toast mToast;
    private TextView mToastTextView;

    /**
     * Millisecond timestamps and running totals behind the processing time table; mesure_count is
     * the number of frames measured since the last reset.
     */
    private long attach_start_time;
    private long attach_end_time;
    private long preview_start_time;
    private long preview_end_time;
    private long frame_interval=0;
    private long pre_frame_time=0;
    private int mesure_count;
    private long mTotalAttachTime;
    private long mTotalGetPITime;
    private long mTotalFrameInterval;
    
    /**
     * YVU420SP output of getPreviewImage in bitmap mode, converted into mPreviewBitmap for the
     * ImageView.
     */
    private byte[] mOutImageBuff;
    
    /**
     * Append stream for the raw input log, opened on the first raw frame and closed in onStop.
     */
    private File mOutputFile;
    private FileOutputStream mOutputStream;
    
    private int mSoundId = -1;
    private SoundPool mSoundPool;
    /**
     * In still image mode, true for a frame where attach reported an image; the frame then ends
     * with startCapture instead of queuing the buffer again.
     */
    private boolean isCapture = false;
    private MyOrientationEventListener mOrientationListener;
    
    
    /**
     * Converts the display's Surface rotation constant to degrees; any value outside the four
     * constants counts as 0.
     */
    private static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
        case Surface.ROTATION_0:
            return 0;
        case Surface.ROTATION_90:
            return 90;
        case Surface.ROTATION_180:
            return 180;
        case Surface.ROTATION_270:
            return 270;
        }
        return 0;
    }
    
    /**
     * Rounds to the nearest multiple of 90 and wraps 360 to 0; for example 100 gives (145 / 90) *
     * 90 = 90, and 350 gives (395 / 90) * 90 = 360, which wraps to 0.
     */
    private static int roundOrientation(int orientation) {
        return ((orientation + 45) / 90 * 90) % 360;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up paths, views, sensors, settings from the intent, the renderer and sound; the
        // camera itself is opened later by the surface callbacks.
        super.onCreate(savedInstanceState);
     
        LOG_TAG = "jsmith";
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.quickpanorama_layout);
        setTitle(R.string.TITLE);
    
        mActivity = this;
        
        // Every output lives under this folder on external storage; the still image folder path
        // ends in a slash so file names can be appended directly.
        File ex_strage = Environment.getExternalStorageDirectory();
        mSaveDirPath = ex_strage.getPath()
                + "/"
                + this.getString(R.string.SAVE_DIR_PATH);
        mSaveStillImgDir = mSaveDirPath
                + "/"
                + this.getString(R.string.SAVE_DIR_STILL_IMAGE)
                + "/";
        
        mImageConverter = new ImageConverterJNI();
        
        mBackView = (ImageView) findViewById(R.id.back_image);
        mBackView.setBackgroundColor(Color.BLACK);
        mBackView.setVisibility(View.INVISIBLE);
        
        // PanoramaStartButton settings.
        mPanoramaStartButton = (Button)this.findViewById(R.id.panorama_start_button);
        mPanoramaStartButton.setOnClickListener(this);
        // PanoramaEndButton settings.
        mPanoramaEndButton = (Button)this.findViewById(R.id.panorama_end_button);
        mPanoramaEndButton.setOnClickListener(this);
        // PanoramaRestartButton settings.
        mPanoramaReStartButton = (Button)this.findViewById(R.id.panorama_restart_button);
        mPanoramaReStartButton.setOnClickListener(this);
        // PanoramaView settings.
        mPanoramaView = (ImageView)this.findViewById(R.id.panoramaview);
        mAttachTimeOnceTextView = (TextView)this.findViewById(R.id.AttachTimeOnceTextView);
        mAttachTimeAverageTextView = (TextView)this.findViewById(R.id.AttchTimeAverageTextView);
        
        mGetPITimeTitleTextView = (TextView)this.findViewById(R.id.GetPITimeTitleTextView);
        mGetPITimeOnceTextView = (TextView)this.findViewById(R.id.GetPITimeOnceTextView);
        mGetPITimeAverageTextView = (TextView)this.findViewById(R.id.GetPITimeAverageTextView);

        mFrameIntervalOnceTextView = (TextView)this.findViewById(R.id.FrameIntervalOnceTextView);
        mFrameIntervalAverageTextView = (TextView)this.findViewById(R.id.FrameIntervalAverageTextView);
        mFrameRateOnceTextView = (TextView)this.findViewById(R.id.FrameRateOnceTextView);
        mFrameRateAverageTextView = (TextView)this.findViewById(R.id.FrameRateAverageTextView);
        
        PTimeTableLayout = (TableLayout)this.findViewById(R.id.ProcessingTimeTableLayout);
        PTimeTableLayout.setVisibility(View.GONE);
        
        mShootingModeButton = (ToggleButton)this.findViewById(R.id.shooting_mode_toggle_button);
        mShootingModeButton.setVisibility(View.INVISIBLE);
        
        mToggleButton_WireFrame = (ToggleButton)this.findViewById(R.id.ToggleButton_WireFrame);
        
        // ProgressBar settings.
        mProgressBar_UsableHeap = (ProgressBar)this.findViewById(R.id.ProgressBar_UsableHeap);
        mProgressBar_UsableHeap.setMax(100);
        
        // Preview settings.
        final SurfaceView mySurfaceView = (SurfaceView)this.findViewById(R.id.camera_preview);
        mySurfaceView.setOnClickListener(this);
        // The camera is opened, sized and started in mSurfaceListener, so nothing here touches it.
        SurfaceHolder holder = mySurfaceView.getHolder();
        holder.addCallback(mSurfaceListener);
        // Push buffers are required for a camera preview surface on older platform versions and
        // are ignored by newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mySurfaceView.setOnTouchListener(this);
        // Touches on the preview reach this detector through onTouch, which drives the single tap
        // shot and the double tap table toggle.
        mGestureDetector = new GestureDetector(this);
        
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        
        // For each sensor type present, the default sensor of that type is kept; a type listed
        // more than once just assigns the same default again.
        for (Sensor sensor : sensors) {
            if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
                mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            }
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
            if (sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                mRotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                Log.e("QuickPanoramaApp", "mRotationVector = " + mRotationVector);
            }
        }
        mGyroscopeList = new ArrayList<SensorInfo>();
        mAccelerometerList = new ArrayList<SensorInfo>();
        mOrientationList = new ArrayList<SensorInfo>();
        mRotationVectorList = new ArrayList<SensorInfo>();
        mSensorInfoMngList = new ArrayList<SensorInfoManager>();
        
        // Enabled now so the device orientation is already known when start is pressed and the
        // EXIF orientation is fixed.
        mOrientationListener = new MyOrientationEventListener(this);
        mOrientationListener.enable();
        
        mTotalAttachTime = 0;
        mTotalGetPITime = 0;
        
        // The stitcher is created once per activity and handed to the application object as well
        // as to the renderer below.
        mMorphoImageStitcher = new MorphoImageStitcher();
        mPanoramaInitParam = new MorphoImageStitcher.PanoramaInitParam();
        CameraAppImpl app = ((CameraAppImpl)getApplication());
        app.setMorphoImageStitcher(mMorphoImageStitcher);
        
        boolean disp_wire_frame = true;
        
        LogFilter.d(LOG_TAG, "jsmith111  oncreatequick");
        
        // Each missing extra falls back to the default given; if anything throws, the fields not
        // yet read keep their Java defaults and the wire frame stays on.
        try {
            Intent intent = getIntent();
            
            mAELockSettingValue = intent.getIntExtra("ae_lock_setting", 2);
            mAWBLockSettingValue = intent.getIntExtra("awb_lock_setting", 2);
            mSaveInImagesValue = intent.getIntExtra("save_images_setting", MainApp.SAVE_IMAGES_OFF);
            mFixCurImage = intent.getIntExtra("fix_cur_image_setting", MainApp.FIX_CURRENT_IMAGE_ON);
            mAlphaBlendImageFrame = intent.getIntExtra("alpha_blend_image_frame_setting", MainApp.ALPHA_BLEND_IMAGE_FRAME_ON);
            mGLPostView = intent.getIntExtra("post_view_setting", MainApp.GL_POST_VIEW_OFF);
            
            preview_width = intent.getIntExtra("preview_width", 320);
            preview_height = intent.getIntExtra("preview_height", 240);
            picture_width = intent.getIntExtra("picture_width", 320);
            picture_height = intent.getIntExtra("picture_height", 240);
            
            mUseStillImage = intent.getBooleanExtra("use_still_image", false);
            // Sensor assist for the first assist slot is forced on regardless of the intent.
            mUseSensorForAWF = true;
            LogFilter.d(LOG_TAG, "mUseSensorForAWF=" +mUseSensorForAWF);
            mUseSensorForGA = intent.getBooleanExtra("use_sensor_for_ga", false);
            mRenderingMode = intent.getIntExtra("render_mode", 1);
            
            mGuideType = intent.getIntExtra("guide_type", -1);
            mProjectionType = intent.getIntExtra("projection_type", 3);
            mAngleOfViewDegree = intent.getDoubleExtra("angle_of_view_degree", MainApp.DEFAULT_VALUE_ANGLE_OF_VIEW_DEGREE);
            LogFilter.d(LOG_TAG, "mAngleOfViewDegree="+mAngleOfViewDegree);
            mMotionlessThres = intent.getIntExtra("motionless_thres", MainApp.DEFAULT_VALUE_MOTIONLESS_THRES);
            LogFilter.d(LOG_TAG, "mMotionlessThres="+mMotionlessThres);
            mUseThres = intent.getIntExtra("use_thres", MainApp.DEFAULT_VALUE_USE_THRES);
            LogFilter.d(LOG_TAG, "mUseThres="+mUseThres);
            
            disp_wire_frame = intent.getBooleanExtra("wire_frame_setting", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        mToggleButton_WireFrame.setChecked(disp_wire_frame);
        
        // Demonstration mode overrides the intent: GL rendering, no still images, no sensor assist
        // and no post view.
        if (AppSetting.isDemonstration()) {
            mGLPostView = 0;
            mRenderingMode = 1;
            mUseStillImage = false;
            mUseSensorForAWF = false;
            mUseSensorForGA = false;
        }
        
        mGLPanoramaView = (GLSurfaceView)findViewById(R.id.GL_panoramaview);
        // The renderer gets mHandler so it can post MSG_FINISH_RENDER_PREVIEW when a frame is
        // drawn, which is where GL mode queues the camera buffer again.
        mRenderer = new PanoramaViewRenderer(mHandler,mMorphoImageStitcher);
        mGLPanoramaView.setRenderer(mRenderer);
        // Draws only on requestRender, so exactly one render is requested for each stitched frame.
        mGLPanoramaView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mGLPanoramaView.setVisibility(View.GONE);
        mBackView.setVisibility(View.VISIBLE);
        // Render mode 1 shows the GL view above the camera surface with the wire frame toggle; any
        // other value shows the bitmap ImageView instead.
        if (mRenderingMode == 1) {
            mGLPanoramaView.setVisibility(View.VISIBLE);
            // Places the GL surface above the camera preview surface so the panorama overlay is
            // visible.
            mGLPanoramaView.setZOrderMediaOverlay(true);
            mPanoramaView.setVisibility(View.GONE);
            mToggleButton_WireFrame.setVisibility(View.VISIBLE);
        } else {
            mPanoramaView.setVisibility(View.VISIBLE);
            mToggleButton_WireFrame.setVisibility(View.GONE);
        }

        // Camera size number
        TextView cameraSizeNum = (TextView)this.findViewById(R.id.size_num);
        cameraSizeNum.setText(new StringBuilder().append(Integer.toString(preview_width)).append("x")
                .append(Integer.toString(preview_height)).toString());
        
        // Its onTimeout is this activity's onTimeout, which ends the session and saves;
        // panorama_process arms it on one status and cancels it on others.
        mPanoramaTimer = new PanoramaTimer(true);
        mPanoramaTimer.setTimerListener(this);
         
        // One toast with a custom view is reused for every warning so a new warning replaces the
        // text instead of queuing another toast.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        
        View view = getLayoutInflater().inflate(R.layout.warning_toast, null);
        mToast.setView(view);
        mToast.setMargin(0, -0.2f);
        mToastTextView = (TextView)view.findViewById(R.id.TextView_WariningToast);
        
        mPanoramaEndButton.setVisibility(View.GONE);
        mPanoramaReStartButton.setVisibility(View.INVISIBLE);
        
        // One stream is enough for the click sound; mSoundId is what shootSound plays.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mSoundId = mSoundPool.load("/system/media/audio/ui/camera_click.ogg", 1);
        
        LogFilter.d(LOG_TAG, "jsmith111  oncreatequick  end");
    }
    

    @Override
    public void onStart() {
        LogFilter.d(LOG_TAG, "jsmith111  oncreatequick start");
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Resumes GL rendering, registers gyroscope, accelerometer and magnetic field at UI rate,
        // re-enables the orientation listener and lets onResumeProcess reset the state.
        LogFilter.d(LOG_TAG, "jsmith111  oncreatequick  resume");
        super.onResume();
        
        if (mGLPanoramaView != null) {
            mGLPanoramaView.onResume();
        }
        
        if (mGyroscope != null) {
            mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_UI);
        }
        if (mAccelerometer != null) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        if (mMagneticField != null) {
            mSensorManager.registerListener(this, mMagneticField, SensorManager.SENSOR_DELAY_UI);
        }
        
        if (mOrientationListener  != null) {
            mOrientationListener.enable();
        }
        
        if (mMorphoImageStitcher != null) {
            onResumeProcess();
        }
        
        LogFilter.d(LOG_TAG, "jsmith111  oncreatequick  resume end");
    }

    @Override
    protected void onPause() {
        // Pauses rendering, drops any toast, stops all sensors and orientation updates, persists
        // the wire frame choice and, while stitching, saves the current result.
        super.onPause();
        
        if (mGLPanoramaView != null) {
            mGLPanoramaView.onPause();
        }
        
        if(mToast != null){
            mToast.cancel();
        }
        
        // Unregisters every sensor this activity listens to at once.
        mSensorManager.unregisterListener(this);
        mOrientationListener.disable();
        
        // Save current setting.
        SharedPreferences settings = getSharedPreferences("morpho_panorama_setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("wire_frame_setting", mToggleButton_WireFrame.isChecked());
        editor.commit();
        
        // In the processing state this saves the panorama in progress before the activity goes to
        // the background.
        if (mMorphoImageStitcher != null) {
            onPauseProcess();
        }
    }
    
    @Override
    public void onLowMemory(){
    	LogFilter.w(LOG_TAG, "onLowMemory");
        super.onLowMemory();
    }
    
    @Override
    public void onStop() {
        super.onStop();

        // Sensor logs are written only when input saving is on and at least one frame was
        // stitched, so an empty session leaves no log files.
        if ((mSaveInImagesValue != MainApp.SAVE_IMAGES_OFF) && (mPreviewCount > 0)) {
            String save_dir = mSaveInputImgDir + "/";
            String sg_save_path = save_dir + "/" + SENSOR_GYR_FILE_NAME + SAVE_TXT_EXTENSION;
            String sa_save_path = save_dir + "/" + SENSOR_ACC_FILE_NAME + SAVE_TXT_EXTENSION;
            String so_save_path = save_dir + "/" + SENSOR_ORI_FILE_NAME + SAVE_TXT_EXTENSION;
            String sr_save_path = save_dir + "/" + SENSOR_ROT_FILE_NAME + SAVE_TXT_EXTENSION;
            String summary_savepath = save_dir + "/" + SENSOR_SENSOR_INFO_FILE_NAME + SAVE_TXT_EXTENSION;
            saveSensorInfo(mGyroscopeList, sg_save_path);
            saveSensorInfo(mAccelerometerList, sa_save_path);
            saveSensorInfo(mOrientationList, so_save_path);
            saveSensorInfo(mRotationVectorList, sr_save_path);
            saveSensorInfoSummary(summary_savepath);
            
            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                    mOutputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
  
        // Release resources.
        if (previewDataGetThread != null) {
            previewDataGetThread.setState(PreviewThread.STATE_DONE);
        }
        
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        
        if (mPanoramaTimer != null) {
            mPanoramaTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Releases the sound pool and the preview bitmap, and the timer; the toast is dropped so
        // no later call can show it.
        mSoundPool.release();
        mSoundPool = null;
        
        if (mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
        }
        
        if (mPanoramaTimer != null) {
            mPanoramaTimer.release();
            mPanoramaTimer = null;
        }
        
        mToast = null;
    }

    
    /**
     * Rotates a YVU420SP frame a quarter turn clockwise into des, which must hold width * height *
     * 3 / 2 bytes; the result is height wide and width tall.
     */
    private void rotateRight(byte[]src,int width,int height,byte[]des)
    {
     int i;
     int j;
     int k = width * height;
     int SrcCoord;
     int DesCoord;
     
     // Luma: source row j, column i goes to destination row i, column height - 1 - j. With width 4
     // and height 2, source index 0 goes to 1, index 4 goes to 0 and index 1 goes to 3.
     for( j=0;j<height;j++ )
     {
         SrcCoord = j * width;
         DesCoord = height - j - 1;
         
         for( i=0;i<width;i++ )
         {
             des[DesCoord] = src[SrcCoord];
             
             SrcCoord++;
             DesCoord += height;
         }
     }
     
     // Chroma starts at k = width * height and is moved as interleaved byte pairs at half
     // resolution: a source row of width / 2 pairs becomes a destination column, so each step
     // advances height bytes and row j starts at height - 2j - 2.
     for( j=0;j<height/2;j++ )
     {
         SrcCoord = j * width;
         DesCoord = height - j*2 - 2;
         
         for( i=0;i<width/2;i++ )
         {
             des[k+DesCoord] = src[k+SrcCoord];
             des[k+DesCoord+1] = src[k+SrcCoord+1];
             
             SrcCoord+=2;
             DesCoord+=height;
         }
     }
    }
    
    /**
     * Called when a new preview frame is available.
     *
     * @param cameraOutputRaw     The image data in RAW YUV preview.
     * @param camera     The Camera service object.
     */
    @Override
    public void onPreviewFrame(byte[] cameraOutputRaw, Camera camera) {
        // Frames are ignored while mFinishFlg is set, for example during saving or after the
        // surface is destroyed.
        if (mFinishFlg == false) {
            // The back camera's mounting angle is read on every frame to decide whether the frame
            // must be turned.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
            
            int orientationAngle = info.orientation;
            
            Log.v("jdoetest", "orientationAngle="+orientationAngle);
            
            // Both scratch buffers are allocated fresh for each frame with the same length as the
            // incoming frame.
            byte[] preview_buff = new byte[cameraOutputRaw.length];
            byte[] upside_down_buff = new byte[cameraOutputRaw.length];
        // Two quarter turns make a half turn, so the frame keeps its landscape shape but is turned
        // upside down.
        if(orientationAngle == 270)
        {
            rotateRight(cameraOutputRaw,mCameraWidth,mCameraHeight,preview_buff); 
            rotateRight(preview_buff,mCameraHeight,mCameraWidth,upside_down_buff); 
        }
        
            // Initialized frames only update the preview and processed frames are stitched and
            // counted; an uninitialized state runs panorama_initialize and falls through to the
            // stop case, so that first frame is not stitched and initialization queues the buffer
            // again itself.
            switch (mPanoramaState) {
            case PANORAMA_STATE_INITIALIZED:
            	if(orientationAngle == 270){
            		panorama_preview(upside_down_buff);
            		}
            	else{
            		panorama_preview(cameraOutputRaw);
            	}
                break;
            case PANORAMA_STATE_PROCESS:
            	if(orientationAngle == 270){
            		panorama_process(upside_down_buff);
            		}
            	else{
            		panorama_process(cameraOutputRaw);
            	}
                mPreviewCount++;
                break;
            case PANORAMA_STATE_UNINITIALIZED:
                panorama_initialize();
            case PANORAMA_STATE_STOP:
                //do nothing
                break;
            default:
                break;
            }
        }
    }

    /**
     * Called only after the start button asks for focus; the flag is set whether or not focus
     * succeeded, and the next preview frame then moves the state to PROCESS.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        LogFilter.d(LOG_TAG, "onAutoFocus");
        isAutoFocusDone = true;
    }

    /**
     * Plays the click sound when a still capture fires.
     */
    @Override
    public void onShutter() {
        shootSound();
    }
    
    /**
     * Called when the picture is taken.(Jpeg image is available.)
     *
     * @param data     The image data in Jpeg.
     * @param camera     The Camera service object.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The still image is named after the attach index and the frame count minus one, because
        // mPreviewCount was already incremented for the frame that triggered the capture; index 3
        // on the 42nd frame gives 00003_00041.jpg.
        LogFilter.d(LOG_TAG,"onPictureTaken");
        if (data != null) {
            String path = mSaveStillImgDir
                    + String.format("%1$05d_%2$05d.jpg", 
                            mIndex[0], mPreviewCount-1);
            
            // A failed file write is only printed; the image is still registered with the
            // stitcher.
            try {
                saveData(data, path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            if (isSupportedRawPicture) {
                mMorphoImageStitcher.registerStillImage(data, mIndex[0], ImageFormat.NV21, path);
            } else {
                mMorphoImageStitcher.registerStillImage(data, mIndex[0], ImageFormat.JPEG, path);
            }
            
            // Taking a picture stops the preview and startCapture cleared the frame callback, so
            // preview, buffer and callback are all restored here to resume the frame flow.
            mCamera.startPreview();
            mCamera.addCallbackBuffer(mCameraBuff);
            mCamera.setPreviewCallbackWithBuffer(this);
        }
    }
    
    /**
     * Configures and starts the stitcher from the settings read in onCreate and surfaceChanged; it
     * needs mCamera and the camera size, so it only runs from the first preview frame.
     */
    private void panorama_initialize() {
        mPanoramaState = PANORAMA_STATE_INITIALIZED;
        mPanoramaInitParam.mode = 0;
        mPanoramaInitParam.render_mode = mRenderingMode;
        mPanoramaInitParam.input_angle_of_view_degree = mAngleOfViewDegree;
        mPanoramaInitParam.input_width = mCameraWidth;
        mPanoramaInitParam.input_height = mCameraHeight;
        mPanoramaInitParam.use_still_capture   = (mUseStillImage? 1:0);
        mPanoramaInitParam.still_width = picture_width;
        mPanoramaInitParam.still_height = picture_height;
        mPanoramaInitParam.still_angle_of_view_degree = mAngleOfViewDegree;
        mPanoramaInitParam.format = getResources().getString(R.string.YVU420_SP);
        mPanoramaInitParam.alpha_blending_image_frame   = mAlphaBlendImageFrame;
        mPanoramaInitParam.fix_current_image            = mFixCurImage;
        mPanoramaInitParam.blink_preview_mode = 1;
        
        // initialize fills mMaxHeapSize, which updateUsedMemory divides by. Each call's non-zero
        // result is only logged and setup continues, so the preview starts even when a step
        // failed.
        int ret = mMorphoImageStitcher.initialize(mPanoramaInitParam , mMaxHeapSize);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.initialize error ret:" + ret);
        }
        ret = mMorphoImageStitcher.setBlockSize(32);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.setBlockSize error ret:" + ret);
        }
        ret = mMorphoImageStitcher.setProjectionType(mProjectionType);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.setProjectionType error ret:" + ret);
        }
        ret = mMorphoImageStitcher.setGuideType(mGuideType);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.setGuideType error ret:" + ret);
        }
        ret = mMorphoImageStitcher.setMotionlessThreshold(mMotionlessThres);
        if(ret!=0){
        	LogFilter.e(LOG_TAG, "mMorphoImageStitcher.setMotionlessThreshold error ret:" + ret);
        }
        ret = mMorphoImageStitcher.setUseThreshold(mUseThres);
        if(ret!=0){
        	LogFilter.e(LOG_TAG, "mMorphoImageStitcher.setUseThreshold error ret:" + ret);
        }
        ret = mMorphoImageStitcher.setUseSensorAssist(0, (mUseSensorForAWF? 1:0));
        if(ret!=0){
        	LogFilter.e(LOG_TAG, "mMorphoImageStitcher.setUseSensorAssist error ret:" + ret);
        }
        ret = mMorphoImageStitcher.setUseSensorAssist(1, (mUseSensorForGA? 1:0));
        if(ret!=0){
        	LogFilter.e(LOG_TAG, "mMorphoImageStitcher.setUseSensorAssist error ret:" + ret);
        }
        
        if (mRenderingMode == 1) {
            mGetPITimeTitleTextView.setText(getString(R.string.PROCESSING_TIME_RENDER_PREVIEW));
        } else {
            // In bitmap mode the output buffer holds one YVU420SP image of the view size; a 640 x
            // 480 view gives 640 * 480 * 3 / 2 = 460,800 bytes.
            mOutImageBuff = new byte[mPreviewWidth * mPreviewHeight * 3 / 2];
            if (mPreviewBitmap != null) {
                mPreviewBitmap.recycle();
            }
            mPreviewBitmap = Bitmap.createBitmap(mPreviewWidth, mPreviewHeight, Bitmap.Config.ARGB_8888);
        }
        
        // The stitcher is started in preview mode here; panorama_process ends this run and starts
        // again with 0 on the first processed frame.
        ret = mMorphoImageStitcher.start(1);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.start error ret:" + ret);
        }
        // for check of camera format setting
        cameraFormatCheck();
        
        // The frame that triggered initialization used the buffer without returning it, so it is
        // queued again here; without this no further frames would arrive.
        mUseImage[0] = 0;
        mCamera.addCallbackBuffer(mCameraBuff);
    }
    
    /**
     * Set by onAutoFocus and read by panorama_preview; restart and save-and-restart clear it so a
     * new session waits for a new focus.
     */
    private boolean isAutoFocusDone = false;

    private void panorama_preview(byte[] cameraOutputRaw) {
        // Frame interval is measured between successive callbacks; the first frame after launch
        // has no previous time and leaves the interval at 0.
        long now_time = System.currentTimeMillis();
        if (pre_frame_time != 0) {
            frame_interval = now_time - pre_frame_time;
        }
        pre_frame_time = now_time;
    
        if (mRenderingMode == 1) {
            synchronized(mSensorLockObj) {
                // The gyroscope angle is fed only when there is no rotation vector sensor and a
                // gyroscope exists; the first preview frame resets the accumulated matrix to
                // identity so later angles are relative to that moment.
                if ((mRotationVector == null) && (mGyroscope != null)) {
                    if (isFirstPreview == true) {
                        isFirstPreview = false;
                        System.arraycopy(IDENTITY_MATRIX, 0, mCurRotationMatrix, 0, IDENTITY_MATRIX.length);
                    }
                    toDoubleArray(mRotationMatrixD, mCurRotationMatrix);
                    mMorphoImageStitcher.setAngleMatrix(mRotationMatrixD, 0);
                }
            }
        }
        
        attach_start_time = System.currentTimeMillis();
        // The preview path passes -1 in the use-image slot, while the processing path passes
        // mUseImage.
        mMorphoImageStitcher.attach(cameraOutputRaw, -1, mIndex, mStatus);
        attach_end_time = System.currentTimeMillis();
        
        // In GL mode the buffer is queued again by mHandler once the renderer reports the frame
        // drawn; in bitmap mode the preview is converted and shown and the buffer is queued again
        // right here.
        if (mRenderingMode == 1) {
            mRenderer.setEnabledWireFrame(mToggleButton_WireFrame.isChecked());
            mRenderer.setRenderInfo(cameraOutputRaw,mIndex);
            mGLPanoramaView.requestRender();
        } else {
            preview_start_time = System.currentTimeMillis();
            int ret = mMorphoImageStitcher.getPreviewImage(mPreviewWidth, mPreviewHeight, mOutImageBuff, cameraOutputRaw);
            preview_end_time = System.currentTimeMillis();
            if (ret != 0) {
                LogFilter.e(LOG_TAG, "mMorphoImageStitcher.getPreviewRect error ret:" + ret);
            }
            mImageConverter.yvu420sp2bmp(mPreviewWidth, mPreviewHeight, mOutImageBuff, mPreviewBitmap);
            mPanoramaView.setImageBitmap(mPreviewBitmap);
            mCamera.addCallbackBuffer(mCameraBuff);
        }
        
        if (!AppSetting.isDemonstration()) {
            updateProcessingTime(attach_end_time-attach_start_time, preview_end_time-preview_start_time, frame_interval);
        }
        
        // Stays in the preview state until autofocus has reported back, so stitching begins on the
        // first frame after focus.
        if (isAutoFocusDone) {
            mPanoramaState = PANORAMA_STATE_PROCESS;
        }
    }
    
    /**
     * isFirstPreview resets the gyroscope matrix on the next preview frame; isFirstProcess makes
     * the next processed frame restart the stitcher and the timing figures.
     */
    private boolean isFirstPreview = true;
    private boolean isFirstProcess = true;
    
    /**
     * Clears all timing totals, both here and in the renderer, so averages cover only the session
     * that is starting.
     */
    private void resetProcessingTimeInfo() {
        attach_start_time = 0;
        attach_end_time = 0;
        preview_start_time = 0;
        preview_end_time = 0;
        frame_interval = 0;
        mesure_count = 0;
        mTotalGetPITime = 0;
        mTotalAttachTime = 0;
        mTotalFrameInterval = 0;
        mRenderer.resetMesureInfo();
    }
    
    private void panorama_process(byte[] cameraOutputRaw) {
        LogFilter.d(LOG_TAG, "       panorama_process start >>>>>>");
        long now_time = System.currentTimeMillis();
        // On the first stitched frame the preview run is ended and the stitcher restarted with 0,
        // with timing totals cleared so averages cover only the session.
        if (isFirstProcess) {
            // Reset calculating time parameter.
            resetProcessingTimeInfo();
            
            int ret = mMorphoImageStitcher.end();
            if (ret != 0) {
                LogFilter.e(LOG_TAG, "mMorphoImageStitcher.start error ret:" + ret);
            }
            
            // Change morphoimagestitcher status to Process.
            ret = mMorphoImageStitcher.start(0);
            if (ret != 0) {
                LogFilter.e(LOG_TAG, "mMorphoImageStitcher.start error ret:" + ret);
            }
            isFirstProcess = false;
        }
        
        if (pre_frame_time != 0) {
            frame_interval = now_time - pre_frame_time;
        }
        pre_frame_time = now_time;
        
        // The sensor indices and the gyroscope matrix are read under the sensor lock so a frame
        // never sees a half-updated snapshot.
        synchronized (mSensorLockObj) {
            if (mSaveInImagesValue != MainApp.SAVE_IMAGES_OFF) {
                // Each frame records the latest index of every sensor log plus its own frame
                // number, which onStop uses to write the summary and which also goes into the
                // saved frame's file name.
                SensorInfoManager sinfo_mng = new SensorInfoManager();
                sinfo_mng.g_ix      = mGyroscopeIx;
                sinfo_mng.a_ix      = mAccelerometerIx;
                sinfo_mng.o_ix      = mOrientationIx;
                sinfo_mng.r_ix      = mRotationVectorIx;
                sinfo_mng.img_ix    = mPreviewCount;
                sinfo_mng.time      = System.currentTimeMillis();
                mSensorInfoMngList.add(sinfo_mng);
                
                String dir = mSaveInputImgDir + "/";
                String fn = getSaveInputFileName(sinfo_mng);
                saveInputImage(cameraOutputRaw, dir, fn);
            }
            
            // Here only the gyroscope's presence is checked; on the first frame of the session the
            // accumulated matrix is reset to identity.
            if (mGyroscope != null) {
                if (mPreviewCount == 0) {
                    System.arraycopy(IDENTITY_MATRIX, 0, mCurRotationMatrix, 0, IDENTITY_MATRIX.length);
                }
                toDoubleArray(mRotationMatrixD, mCurRotationMatrix);
                mMorphoImageStitcher.setAngleMatrix(mRotationMatrixD, 0);
            }
        }
        
        // mUseImage is read, used and rewritten under its own lock so a tap arriving mid-frame is
        // either used by this frame or kept for the next.
        synchronized (mUseImage) {    
            // In automatic mode every frame passes 0, so only manual mode uses tap requests.
            if(mShootingModeButton.isChecked()==false){
                mUseImage[0] = 0;
            }    
            
            attach_start_time = System.currentTimeMillis();
            int ret = mMorphoImageStitcher.attach(cameraOutputRaw, mUseImage[0], mIndex, mStatus);
            attach_end_time = System.currentTimeMillis();
            LogFilter.d(LOG_TAG,  "attach index->" + mIndex[0]);
            if(ret!=0){
                LogFilter.e(LOG_TAG, "mMorphoImageStitcher.attach error ret:" + ret);
            }
            
            // After a manual frame the flag becomes -1, so one tap gives one shot until the next
            // tap sets it back to 1.
            if(mShootingModeButton.isChecked()){
                //To prevent taking multiple pictures.
                mUseImage[0] = -1;
            }
            updateUsedMemory();
        }

        // Status 0 clears warnings and the timer. Statuses 1 to 3 end the session and save; 4
        // shows a message and finishes without saving. 5 cancels the timer, 6 and 7 warn and
        // cancel it, and 8 warns and arms a 10 second timer.
        switch (mStatus[0]) {
        case 0:
            mToast.cancel();
            if(PanoramaTimer.isStarted()){
                mPanoramaTimer.cancel();
            }
            break;
        case 1:
        case 2:
        case 3:
        	// The state is set to STOP first so frames arriving during the save are ignored; if
        	// the result activity started, the message is shown and this activity finishes,
        	// otherwise a write error dialog is shown.
        	mPanoramaState = PANORAMA_STATE_STOP;
        	if (resultActivityStart()) {
                showWarningToast(mStatus[0]);
                finish();
                return;
            }
            fileWriteNgDialogDisp();
            return;
        case 4:
        	showWarningToast(mStatus[0]);
        	mPanoramaState = PANORAMA_STATE_STOP;
        	finish();
        	return;
        case 5:
            if(PanoramaTimer.isStarted()){
                mPanoramaTimer.cancel();
            }
            break;
        case 6:
        case 7:
            showWarningToast(mStatus[0]);
            if(PanoramaTimer.isStarted()){
                mPanoramaTimer.cancel();
            }
            break;
        case 8:
            showWarningToast(mStatus[0]);
            if(PanoramaTimer.isStarted() == false){
                // The timer is started once; if no status 0, 5, 6 or 7 cancels it within 10,000
                // ms, onTimeout saves the result.
                mPanoramaTimer.start(10000L);
            }
            break;
        default:
            break;
        }
        
        // With still images, a frame that produced an index requests a full resolution capture at
        // the end of this frame; otherwise only the click sound marks the shot.
        if (mUseStillImage) {
            if(mIndex[0] >= 0){
               isCapture = true;
            } else {
               isCapture = false;
            }
        } else {
            if (mIndex[0] >= 0) {
                shootSound();
            }
        }
        
        if (mRenderingMode == 1) {
            mRenderer.setEnabledWireFrame(mToggleButton_WireFrame.isChecked());
            mRenderer.setRenderInfo(cameraOutputRaw,mIndex);
            mGLPanoramaView.requestRender();
        } else {
            preview_start_time = System.currentTimeMillis();
            int ret = mMorphoImageStitcher.getPreviewImage(mPreviewWidth, mPreviewHeight, mOutImageBuff, cameraOutputRaw);
            preview_end_time = System.currentTimeMillis();
            if (ret != 0) {
                LogFilter.e(LOG_TAG, "mMorphoImageStitcher.getPreviewRect error ret:" + ret);
            }
            mImageConverter.yvu420sp2bmp(mPreviewWidth, mPreviewHeight, mOutImageBuff, mPreviewBitmap);
            mPanoramaView.setImageBitmap(mPreviewBitmap);
            // Request to obtain next preview data used to calculate panorama.
            if (isCapture) {
               startCapture();
            } else {
                mCamera.addCallbackBuffer(mCameraBuff);
            }
        }
        
        if (!AppSetting.isDemonstration()) {
            updateProcessingTime(attach_end_time-attach_start_time, preview_end_time-preview_start_time, frame_interval);
        }
        
        // The end and restart buttons appear from the first stitched frame onward.
        if (mPanoramaEndButton.getVisibility() != View.VISIBLE) {
            mPanoramaEndButton.setVisibility(View.VISIBLE);
        }
        if (mPanoramaReStartButton.getVisibility() != View.VISIBLE){
            mPanoramaReStartButton.setVisibility(View.VISIBLE);
        }
        
        LogFilter.d(LOG_TAG, "<<<<<< panorama_process end");
    }
    
    
    /**
     * Maps a status code to a message resource and shows the shared toast; codes without a case,
     * including 0 and 5, show an empty message.
     */
    private void showWarningToast(int status) {
        String msg = "";

        switch (status) {
        case 1:
            msg = getString(R.string.STITCHING_FINISH_MSG_OUT_OF_MEMORY);
            break;
        case 2:
            msg = getString(R.string.STITCHING_FINISH_MSG_GUIDE_ENDED);
            break;
        case 3:
            msg = getString(R.string.STITCHING_FINISH_MSG_ALIGN_FAILURE);
            break;
        case 4:
            msg = getString(R.string.STITCHING_FINISH_MSG_STOPPED_BY_ERROR);
            break; 
        case 6:
            msg = getString(R.string.STITCHING_WARNING_MSG_TOO_FAST);
            break;
        case 7:
            msg = getString(R.string.STITCHING_WARNING_MSG_TOO_FAR);
            break;
        case 8:
            msg = getString(R.string.STITCHING_WARNING_MSG_ALIGN_FAILURE);
            break;
        default:
            break;
        }

        mToastTextView.setText(msg);
        mToast.show();
    }


    @Override
    public void onTimeout() {
        // Fired when the status 8 timer runs out; it ends and saves the session if it is still
        // processing.
        startResultApp();
    }

    /**
     * Clears the frame callback so no frame arrives during the capture, then requests the raw or
     * the JPEG callback; passing this as the shutter callback plays the click.
     */
    private void startCapture() {
        mCamera.setPreviewCallback(null);
        if (isSupportedRawPicture) {
            mCamera.takePicture(this, this, null);
        } else {
            mCamera.takePicture(this, null, this);
        }
    }
    
    /**
     * Keeps running averages: with attach times of 10, 14 and 12 ms the average is 36 / 3 = 12.0.
     * Frame intervals start only from the second measurement, so two intervals of 33 and 35 ms
     * average 68 / 2 = 34.0 ms, or 29.4 frames per second.
     */
    private void updateProcessingTime(long attach_time, long getPI_time, long frame_interval){
        mesure_count++;
        mTotalAttachTime += attach_time;
        float attach_ave;
        attach_ave = (float)mTotalAttachTime/mesure_count;
        mAttachTimeOnceTextView.setText(String.format("%5.1f", (float)attach_time));
        mAttachTimeAverageTextView.setText(String.format("%5.1f", attach_ave));
        if (mRenderingMode != 1) {
            updatePreviewProcessingTime(getPI_time, mesure_count);
        }
        
        if ((frame_interval > 0) && (mesure_count > 1)) {
            mTotalFrameInterval += frame_interval;
            float frame_interval_ave = (float)mTotalFrameInterval / (mesure_count - 1);
            float frame_rate_once = 1000.0f/frame_interval;
            float frame_rate_ave = 1000.0f/frame_interval_ave;
            mFrameIntervalOnceTextView.setText(String.format("%5.1f", (float)frame_interval));
            mFrameIntervalAverageTextView.setText(String.format("%5.1f", frame_interval_ave));
            mFrameRateOnceTextView.setText(String.format("%5.1f", frame_rate_once));
            mFrameRateAverageTextView.setText(String.format("%5.1f", frame_rate_ave));
        }
    }
    
    /**
     * Called from the bitmap path with the frame count and from mHandler with the renderer's own
     * count; for example totals of 90 ms over 3 calls show 30.0.
     */
    public void updatePreviewProcessingTime(long process_time,int process_count){
        mTotalGetPITime += process_time;
        float getPI_ave;
        getPI_ave = (float)mTotalGetPITime/process_count;
        mGetPITimeOnceTextView.setText(String.format("%5.1f", (float)process_time));
        mGetPITimeAverageTextView.setText(String.format("%5.1f", getPI_ave));     
    }  
    
    /**
     * dst must be at least as long as src; each float is widened to double.
     */
    private static void toDoubleArray(double[] dst, final float[] src) {
    	for (int i = 0; i < src.length; i++) {
            dst[i] = src[i];
        }
    }
    
    /**
     * In raw mode every frame is appended to one input_image.raw file and file_name is not used;
     * otherwise each frame becomes its own JPEG tagged with the session's EXIF orientation.
     */
    private void saveInputImage(byte[] data, String dir, String file_name) {
        String format = getResources().getString(R.string.YVU420_SP);
        if(mSaveInImagesValue == MainApp.SAVE_IMAGES_RAW){
            String path = dir
                    + "input_image" + SAVE_RAW_EXTENSION;
            saveInputRawData(data, path);
        }else{
            String path = dir
                    + file_name + SAVE_JPG_EXTENSION;
            int ret = mMorphoImageStitcher.saveJpeg(path, data,
                    format, mCameraWidth, mCameraHeight, mExifOrientation);
            if(ret!=0){
                LogFilter.e(LOG_TAG, "mMorphoImageStitcher.saveJpeg error ret:" + ret);
            }
        }
    }
    
    /**
     * The stream is opened in append mode when none is open and reused for every frame. onStop
     * closes it.
     */
    private void saveInputRawData(byte[] data, String path) {
        // An open failure only prints and skips this frame; the next frame tries to open the file
        // again.
        if (mOutputStream == null) {
            mOutputFile = new File(path);
            try {
                mOutputStream = new FileOutputStream(mOutputFile, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }
        
        try {
            mOutputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole array to path, replacing any file already there; the stream is closed even
     * when the write throws.
     */
    private void saveData(byte[] data, String path) throws IOException {
        File file = new File(path);
        try (FileOutputStream o_stream = new FileOutputStream(file)) {
            o_stream.write(data);
        }
    }
    
    /**
     * Builds frame number, time and the four sensor indices; frame 7 with gyroscope index 120 and
     * no other samples gives 00007_<time>_sg00120_sa-0001_so-0001_sr-0001.
     */
    private String getSaveInputFileName(SensorInfoManager sinfo_mng) {
        getResources().getString(R.string.YVU420_SP);
        String time = createName(sinfo_mng.time);
        String ix_str = String.format("%1$05d", sinfo_mng.img_ix);
        return ix_str
                + "_"
                + time
                + "_"
                + String.format("sg%1$05d_sa%2$05d_so%3$05d_sr%4$05d",
                sinfo_mng.g_ix, 
                sinfo_mng.a_ix, 
                sinfo_mng.o_ix,
                sinfo_mng.r_ix
                );
    }
    
    /**
     * Only logs the camera's preview format; the stitcher's format is set from the YVU420_SP
     * resource regardless of what is found here.
     */
    void cameraFormatCheck() {
        int format_id = mCamera.getParameters().getPreviewFormat();
        String format;
        
        switch(format_id) {
        case ImageFormat.NV16:
            format = getResources().getString(R.string.YVU422_SP);
            LogFilter.e(LOG_TAG, "fomat =" + format);
            break;
        case ImageFormat.NV21:
            format = getResources().getString(R.string.YVU420_SP);
            LogFilter.d(LOG_TAG, "fomat =" + format);
            break;
        default:
            LogFilter.e(LOG_TAG, "can't detect image format = "+format_id);
            break;
        }
    }
    
    /**
     * Each of these dialogs cannot be cancelled, so the OK button is the only way out and it
     * closes the activity.
     */
    private void noEffectivePixel() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.NO_EFFECTIVE_PIXEL_TITLE))
                .setMessage(getResources().getString(R.string.NO_EFFECTIVE_PIXEL_MESSAGE))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int whichButton) {
                finish();
            }
        }).show();
    }
    
    private void heigthOverDialogDisp() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.HEIGHT_OVER_TITLE))
                .setMessage(getResources().getString(R.string.HEIGHT_OVER_MESSAGE))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int whichButton) {
                        finish();
                    }
                }).show();
    }
    
    /**
     * OK tries to save the result and open the result activity, falling back to the write error
     * dialog.
     */
    private void maxOutputImage(){
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.MAX_OUTPUT_IMAGE_TITLE))
                .setMessage(getResources().getString(R.string.MAX_OUTPUT_IMAGE_MESSAGE))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int whichButton) {
                        if (resultActivityStart()) {
                            finish();
                        } else {
                            fileWriteNgDialogDisp();
                        }
                    }
                }).show();
    }
    
    private void fileWriteNgDialogDisp() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.FILE_WRITE_NG_TITLE))
                .setMessage(getResources().getString(R.string.FILE_WRITE_NG_MESSAGE))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int whichButton) {
                        finish();
                    }
                }).show();
    }
    
    /**
     * Ends the stitching, saves the bounding and clipped images, writes EXIF and starts the result
     * activity; it returns true only when that activity was started, and callers then finish this
     * one.
     */
    private boolean resultActivityStart() {
        Rect bounding_rect = new Rect();
        Rect clipping_rect = new Rect();
        int ret;
        int bound_w, bound_h;
        int clip_w, clip_h;
        
        // The session must be ended before the rectangles are read and the output is written;
        // errors here are logged and saving is still attempted.
        ret = mMorphoImageStitcher.end();
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.end error ret:" + ret);
        }
        ret = mMorphoImageStitcher.getBoundingRect(bounding_rect);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.getBoundingRect error ret:" + ret);
        }
        bound_w = bounding_rect.right - bounding_rect.left;
        bound_h = bounding_rect.bottom - bounding_rect.top;
        LogFilter.d(LOG_TAG, "OutImageSize[bounding]: w="+bound_w+" h="+bound_h);
        ret = mMorphoImageStitcher.getClippingRect(clipping_rect);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.getClippingRect error ret:" + ret);
        }
        clip_w = clipping_rect.right - clipping_rect.left;
        clip_h = clipping_rect.bottom - clipping_rect.top;
        LogFilter.d(LOG_TAG, "OutImageSize[clipping]: w="+clip_w+" h="+clip_h);
        
        // Both outputs share one base name, the clipped one with a _clipping suffix, so the pair
        // stays together in the folder.
        String file_name = getSaveFileName(mDateTaken);
        boolean isFileWriteNg = false;
        boolean isStart = false;
        
        String directory = mSaveDirPath;
        String bounding_file_name = file_name + ".jpg";
        String clipping_file_name = file_name + "_clipping" + ".jpg";
        String output_img_path = directory + "/" + bounding_file_name;
        String output_img_path_c = directory + "/" + clipping_file_name;
        LogFilter.d(LOG_TAG, "exif orientation->"+mExifOrientation);
        // The bounding image decides success; the clipped image is saved only after the bounding
        // one succeeded, and its result does not change the return value.
        ret = saveOutputImage(directory, bounding_file_name, mDateTaken, bounding_rect, mExifOrientation);
        if (ret != 0) {
            isFileWriteNg = true;
        } else {
            saveOutputImage(directory, clipping_file_name, mDateTaken, clipping_rect, mExifOrientation);
            if (output_img_path != null
                    && (!isFileWriteNg)) {
                // EXIF tags are added after the stitcher has written each JPEG, rewriting the
                // files in place.
                setInExif(output_img_path);
                setInExif(output_img_path_c);
                // The result activity receives the bounding image path and the view settings; it
                // does not receive the clipped path.
                Intent resultApp = new Intent(this, ResultApp.class);
                resultApp.putExtra("post_view_setting", mGLPostView);
                resultApp.putExtra("file_name", output_img_path);
                resultApp.putExtra("render_mode", mRenderingMode);
                resultApp.putExtra("wire_frame_setting", mToggleButton_WireFrame.isChecked());
                startActivity(resultApp);
                isStart = true;
            } else {
                LogFilter.e(LOG_TAG, "FileWriteErr");
                isStart = false;
            }
        }
        return isStart;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the preview goes through the gesture detector, and its answer decides
        // whether the touch is consumed.
        return mGestureDetector.onTouchEvent(event);
    }
    
    @Override
    public void onClick(View v) {
        LogFilter.d(LOG_TAG, "start onClick");

        switch (v.getId()) {
        case R.id.panorama_start_button:
            // Start works only from the initialized state, so presses before the first frame or
            // during stitching are ignored.
            if (mPanoramaState == PANORAMA_STATE_INITIALIZED) {
            	// One parameter set is fetched and passed to both lock helpers; each pushes the
            	// whole set to the camera after changing its own lock.
            	Camera.Parameters parameters = mCamera.getParameters();
            	
            	if(mAELockSettingValue==MainApp.LOCK_SETTING_ON){
            		LogFilter.d(LOG_TAG, "setAutoExposureLock");
            		setAutoExposureLock(parameters, true);
            	}
            	if(mAWBLockSettingValue==MainApp.LOCK_SETTING_ON){
            		LogFilter.d(LOG_TAG, "setAutoWhiteBalanceLock");
            		setAutoWhiteBalanceLock(parameters, true);
            	}
                mDateTaken = System.currentTimeMillis();
                
                // Save input image.
                if (mSaveInImagesValue != MainApp.SAVE_IMAGES_OFF) {
                    String dir_name = createName(mDateTaken);
                    mSaveInputImgDir = mSaveDirPath
                            + "/"
                            + this.getString(R.string.SAVE_DIR_INPUT_IMAGE_PATH)
                            + "/"
                            + dir_name;
                    File save_dir = new File(mSaveInputImgDir);
                    if (!save_dir.exists()) {
                        save_dir.mkdirs();
                        LogFilter.d(LOG_TAG, save_dir.toString() + " create");
                    } else {
                        LogFilter.e(LOG_TAG, save_dir.toString() + " exists !!!");
                    }
                }else{
                    mSensorManager.unregisterListener(this, mAccelerometer);
                    mSensorManager.unregisterListener(this, mMagneticField);
                }
                
                // Save still image.
                if (mUseStillImage) {
                    File tmp_still_img_dir = new File(mSaveStillImgDir);
                    if (tmp_still_img_dir.exists()) {
                        FileOperator.cleanDir(tmp_still_img_dir);
                    } else {
                        tmp_still_img_dir.mkdirs();
                    }
                    CameraAppImpl app = ((CameraAppImpl)getApplication());
                    String still_img_save_path = null;
                    if (mSaveInImagesValue != MainApp.SAVE_IMAGES_OFF) {
                        still_img_save_path = mSaveInputImgDir + "/"
                                + this.getString(R.string.SAVE_DIR_STILL_IMAGE)
                                + "/";
                    }
                    app.setSaveStillImageDir(still_img_save_path);
                    app.setTmpStillImageDir(mSaveStillImgDir);
                }
                
                mPreviewCount = 0;
                
                mShootingModeButton.setVisibility(View.VISIBLE);
                mPanoramaStartButton.setVisibility(View.GONE);
                
                // The EXIF orientation is fixed from the device orientation at start, and the
                // listener is then switched off so turning the device during the sweep cannot
                // change it.
                mExifOrientation = getExifOrientation(mOrientationListener.getDispOrientation());
                
                mOrientationListener.disable();
                // The state stays INITIALIZED until onAutoFocus sets its flag; the next preview
                // frame then starts stitching.
                mCamera.autoFocus(this);
            }
            break;
        case R.id.panorama_end_button:
            if(mToast != null){
                mToast.cancel();
            }
            startResultApp();
            break;
        // Throws away the current stitching and returns to the start screen without saving.
        case R.id.panorama_restart_button:
            if (mToast != null) {
                mToast.cancel();
            }
            restartToStartupPreview();
            break;
        default:
            break;
        }
    }
    
    /**
     * Ends the stitcher, drops its registered still images and starts it again in preview mode,
     * resetting the flags so the next start needs a new focus and a fresh gyroscope origin.
     */
    private void restartToStartupPreview() {
        mPanoramaState = PANORAMA_STATE_INITIALIZED;
        
        int ret = mMorphoImageStitcher.end();
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.end error int panorama_restart_button onclicked ret:" + ret);
        }
        ret = mMorphoImageStitcher.releaseRegisteredImage();
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.releaseAllInputImage error int panorama_restart_button onclicked ret:" + ret);
        }
        
        isFirstPreview = true;
        isFirstProcess = true;
        isAutoFocusDone = false;
        mUseImage[0] = 0;
        
        ret = mMorphoImageStitcher.start(1);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.start(1) error int panorama_restart_button onclicked ret:" + ret);
        }
        updateUsedMemory();
        
        mOrientationListener.enable();
        
        mPanoramaStartButton.setVisibility(View.VISIBLE);
        mPanoramaEndButton.setVisibility(View.GONE);
        mPanoramaReStartButton.setVisibility(View.INVISIBLE);
        mShootingModeButton.setVisibility(View.INVISIBLE);
        
        if (PanoramaTimer.isStarted()) {
            mPanoramaTimer.cancel();
        }
    }
    
    /**
     * Used when the activity pauses mid-session: it ends stitching, saves the result without
     * opening the result activity and, if saving worked, prepares a new session in the same
     * activity.
     */
    private void saveResultAndMoveToStartupPreview() {
        if (mPanoramaState == PANORAMA_STATE_PROCESS) {
            // Frames are dropped while the stitcher is ended and the files are written.
            mFinishFlg = true;
            int ret;
            ret = mMorphoImageStitcher.end();
            if (ret != 0) {
                LogFilter.e(LOG_TAG, "mMorphoImageStitcher.end error ret:" + ret);
            }
            mPanoramaState = PANORAMA_STATE_STOP;
            
            // Save Result.
            if (saveResultImage()) {
                mFinishFlg = false;
                mPanoramaState = PANORAMA_STATE_INITIALIZED;

                // Reset calculating time parameter.
                isFirstProcess = true;
                isAutoFocusDone = false;
                
                mUseImage[0] = 0;
                mMorphoImageStitcher.releaseRegisteredImage();
                ret = mMorphoImageStitcher.start(1);
                if (ret != 0) {
                    LogFilter.e(LOG_TAG, "mMorphoImageStitcher.start(1) error int panorama_restart_button onclicked ret:" + ret);
                }
                
                mOrientationListener.enable();
                
                mPanoramaStartButton.setVisibility(View.VISIBLE);
                mPanoramaEndButton.setVisibility(View.GONE);
            } else {
                fileWriteNgDialogDisp();
            }
        }
    }
    
    /**
     * Same saving steps as resultActivityStart but it neither ends the stitcher nor opens the
     * result activity; callers must end the stitcher first.
     */
    private boolean saveResultImage() {
        Rect bounding_rect = new Rect();
        Rect clipping_rect = new Rect();
        int ret;
        int bound_w, bound_h;
        int clip_w, clip_h;
        
        ret = mMorphoImageStitcher.getBoundingRect(bounding_rect);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.getBoundingRect error ret:" + ret);
        }
        bound_w = bounding_rect.right - bounding_rect.left;
        bound_h = bounding_rect.bottom - bounding_rect.top;
        LogFilter.d(LOG_TAG, "OutImageSize[bounding]: w="+bound_w+" h="+bound_h);
        ret = mMorphoImageStitcher.getClippingRect(clipping_rect);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.getClippingRect error ret:" + ret);
        }
        clip_w = clipping_rect.right - clipping_rect.left;
        clip_h = clipping_rect.bottom - clipping_rect.top;
        LogFilter.d(LOG_TAG, "OutImageSize[clipping]: w="+clip_w+" h="+clip_h);
        
        String file_name = getSaveFileName(mDateTaken);
        boolean isFileWriteNg = false;
        boolean isStart = false;
        
        String directory = mSaveDirPath;
        String bounding_file_name = file_name + ".jpg";
        String clipping_file_name = file_name + "_clipping" + ".jpg";
        String output_img_path = directory + "/" + bounding_file_name;
        String output_img_path_c = directory + "/" + clipping_file_name;
        LogFilter.d(LOG_TAG, "exif orientation->"+mExifOrientation);
        ret = saveOutputImage(directory, bounding_file_name, mDateTaken, bounding_rect, mExifOrientation);
        if (ret != 0) {
            isFileWriteNg = true;
        } else {
            saveOutputImage(directory, clipping_file_name, mDateTaken, clipping_rect, mExifOrientation);

            if (output_img_path != null
                    && (!isFileWriteNg)) {
                setInExif(output_img_path);
                setInExif(output_img_path_c);
                isStart = true;
            } else {
                LogFilter.e(LOG_TAG, "FileWriteErr");
                isStart = false;
            }
        }
        return isStart;
    }

    /**
     * A paused preview simply stops; a paused session is saved first. Both set mOnpaused so resume
     * can return to the preview.
     */
    public void onPauseProcess() {
        switch (mPanoramaState) {
        case PANORAMA_STATE_INITIALIZED:
            mPanoramaState = PANORAMA_STATE_STOP;
            mOnpaused = true;
            break;
        case PANORAMA_STATE_PROCESS:
            saveResultAndMoveToStartupPreview();
            mPanoramaState = PANORAMA_STATE_STOP;
            mOnpaused = true;
            break;
        default:
            break;
        }
    }
    
    /**
     * Returns to the preview state without running panorama_initialize again, so the stitcher
     * keeps the setup it already has.
     */
    public void onResumeProcess() {
        if ((mMorphoImageStitcher != null) && (mOnpaused)) {
            mFinishFlg = false;
            mOnpaused = false;
            mPanoramaState = PANORAMA_STATE_INITIALIZED;
        }
    }
    
    /**
     * Shows used heap as a percentage of the maximum reported by initialize; 30 MB used of 120 MB
     * gives 30 * 100 / 120 = 25.
     */
    private void updateUsedMemory(){
        int ret;
        
        ret = mMorphoImageStitcher.getUsedHeapSize(mUsedHeapSize);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.start(1) error int panorama_restart_button onclicked ret:" + ret);
        }
        mProgressBar_UsableHeap.setProgress((mUsedHeapSize[0] * 100)/mMaxHeapSize[0]);
    }
    
    /**
     * Converts an EXIF orientation constant to degrees for MediaStore; normal and any other value
     * give 0.
     */
    private static int exifOrientationToDegree(int exif_orientation)
    {
    	int degrees = 0;
        switch (exif_orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                break;
        }

    	return degrees;
    }


    /**
     * Maps a rounded display orientation to its EXIF constant; 90 gives ORIENTATION_ROTATE_90, and
     * 0 or any value that is not a multiple of 90 gives ORIENTATION_NORMAL.
     */
    private static int getExifOrientation(int dispOrientation)
    {
    	int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
    	
        switch (dispOrientation) {
        case 90:
            exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
            break;
        case 180:
            exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
            break;
        case 270:
            exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
            break;
        default:
            break;
        }
        return exifOrientation;
    }
    
    /**
     * Does nothing unless stitching is under way; it serves both the end button and the timeout.
     */
    private void startResultApp(){
        if(mPanoramaState == PANORAMA_STATE_PROCESS){
            if(mRenderingMode == 1){
                // Pending render-finished messages are dropped and rendering stopped so mHandler
                // cannot queue the buffer again or start a capture after the session has stopped.
                mHandler.removeMessages(PanoramaViewRenderer.MSG_FINISH_RENDER_PREVIEW);
                mRenderer.setRenderEnable(false);
            }
            mFinishFlg = true;
            mPanoramaState = PANORAMA_STATE_STOP;
            if (resultActivityStart()) {
                finish();
            } else {
                fileWriteNgDialogDisp();
            }
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double tap shows or hides the processing time table, except in demonstration mode.
        if (!AppSetting.isDemonstration()) {
            if(PTimeTableLayout.getVisibility()==View.VISIBLE){
                PTimeTableLayout.setVisibility(View.GONE);
            } else {
                PTimeTableLayout.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A single tap in manual mode during stitching asks the next frame to be used; the lock
        // matches the one in panorama_process.
        if ((mPanoramaState == PANORAMA_STATE_PROCESS)&&mShootingModeButton.isChecked()){
            synchronized (mUseImage) {
                mUseImage[0] = 1;
            }
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    
    /**
     * Returns the date based name without extension, adding -1, -2 and so on while a JPEG of that
     * name exists; names come from second resolution times, so two saves in one second get the
     * suffix, and after 1000 tries it returns null.
     */
    private String getSaveFileName(long dateTaken) 
    {
        String filename = createName(dateTaken);
        String directory = mSaveDirPath;
        File dir = new File(directory);
        if (!dir.exists()){
            dir.mkdirs();
            LogFilter.d("QuickPanoram", dir.toString() + " create");
        }
         
        File file = new File(directory, filename + SAVE_JPG_EXTENSION);
        int    sequentialNo = 0;
        String orgFileName = filename;
        while(file.exists()){
            // Another file exist.
            sequentialNo++;
            // The base name has no dot, so str[0] is the whole original name and every retry
            // appends to it, not to the previous retry.
            String[] str = orgFileName.split("\\.");
            String sequentialNoStr = Integer.toString(sequentialNo);
            filename = str[0] + "-" + sequentialNoStr;
            file = new File(directory, filename + SAVE_JPG_EXTENSION);
            LogFilter.d("QuickPanoram", "NewFilename:" + filename);
        
            if(sequentialNo >= 1000){
                LogFilter.e("QuickPanoram", "NewFilename 1000 count over!!");
                filename = null;
                break;
            }
        }
        return filename;
    }
    
    
    /**
     * Writes a JPEG of the given rectangle through the stitcher and, only when that succeeds, adds
     * it to MediaStore with the size the stitcher reported.
     */
    private int saveOutputImage(
        String directory, String filename, long dateTaken, Rect rect, int orientation)
    {
        int[] output_size = new int[1];
        int ret = mMorphoImageStitcher.saveOutputJpeg(directory+"/"+filename, rect, orientation, output_size);
        if (ret != 0) {
            LogFilter.e(LOG_TAG, "mMorphoImageStitcher.saveOutputJpeg error ret:" + ret);
        } else {
            addImageAsApplication(getContentResolver(), filename, dateTaken, directory,
                    filename, orientation, output_size[0]);
        }
        
        return ret;
    }
    
    /**
     * Registers the saved file with MediaStore so galleries find it; its orientation is stored in
     * degrees, so ORIENTATION_ROTATE_90 becomes 90.
     */
    private void addImageAsApplication(ContentResolver cr, String title, long dateTaken,
            String directory, String filename, int orientation, int file_size)
    {
        String file_path = directory + "/" + filename;
                
        // Insert into MediaStore.
        ContentValues values = new ContentValues(6);

        values.put(Images.ImageColumns.TITLE, title);
        values.put(Images.ImageColumns.DISPLAY_NAME, filename);
        values.put(Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(Images.ImageColumns.DATA, file_path);
        values.put(Images.ImageColumns.SIZE, file_size);
        values.put(Images.ImageColumns.ORIENTATION, exifOrientationToDegree(orientation));
        cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Time based name down to the second, used for output files, input folders and input frame
     * names.
     */
    private static String createName(long dateTaken) {
        return DateFormat.format("yyyy-MM-dd_kk-mm-ss", dateTaken).toString();
    }
    
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Only logs provider status changes.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
        case android.location.LocationProvider.OUT_OF_SERVICE:
            LogFilter.v(LOG_TAG, "OUT_OF_SERVICE");
            break;
        case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
            LogFilter.v(LOG_TAG, "TEMPORARILY_UNAVAILABLE");
            break;
        case android.location.LocationProvider.AVAILABLE:
            LogFilter.d(LOG_TAG, "AVAILABLE");
            break;
        default:
            break;
        }
    }
    
    /**
     * The EXIF time is the moment the tags are written, not mDateTaken; make and model come from
     * the build properties, and GPS tags are added only when mLocation is set.
     */
    private void setInExif(String file_path) {
        long dateTaken = System.currentTimeMillis();
        String nowTime = DateFormat.format("yyyy:MM:dd kk:mm:ss", dateTaken).toString();
        try {
            ExifInterface exif = new ExifInterface(file_path);
            exif.setAttribute(ExifInterface.TAG_DATETIME, nowTime);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, nowTime);
            exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, nowTime);
            exif.setAttribute(ExifInterface.TAG_MAKE, android.os.Build.BRAND);
            exif.setAttribute(ExifInterface.TAG_MODEL, android.os.Build.MODEL);
            
            if (mLocation != null) {
                double latitude = mLocation.getLatitude();
                double longitude = mLocation.getLongitude();
                LogFilter.d(LOG_TAG, "Lat:"+latitude+" LON:"+longitude);
                String lat_str = locationValueToString(latitude);
                String lat_str_ref = latitudeValueToNorS(latitude);
                String lon_str = locationValueToString(longitude);
                String lon_str_ref = longitudeValueToEorW(longitude);
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat_str);
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat_str_ref);
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lon_str);
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon_str_ref);
            }
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        LogFilter.d(LOG_TAG, "TAG_DATETIME:"+nowTime);
        LogFilter.d(LOG_TAG, "TAG_MAKE:"+android.os.Build.BRAND);
        LogFilter.d(LOG_TAG, "TAG_MODEL:"+android.os.Build.MODEL);
    }
    
    /**
     * Writes only the GPS tags; mLocation must not be null because it is read before the try
     * block.
     */
    private void setGeotagInExif(String file_path) {
        double latitude = mLocation.getLatitude();
        double longitude = mLocation.getLongitude();
        LogFilter.d(LOG_TAG, "Lat:"+latitude+" LON:"+longitude);
        String lat_str = locationValueToString(latitude);
        String lat_str_ref = latitudeValueToNorS(latitude);
        String lon_str = locationValueToString(longitude);
        String lon_str_ref = longitudeValueToEorW(longitude);

        try {
            ExifInterface exif = new ExifInterface(file_path);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat_str);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat_str_ref);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lon_str);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon_str_ref);
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only positive values are north; zero gives S.
     */
    private String latitudeValueToNorS (double value) {
        String result;
        if (value > 0)  result = "N";   //"North"
        else            result = "S";   //"South"
        return result;
    }

    /**
     * Only positive values are east; zero gives W.
     */
    private String longitudeValueToEorW (double value) {
        String result;
        if (value > 0)  result = "E";   //"East"
        else            result = "W";   //"West"
        return result;
    }

    /**
     * Builds the degrees, minutes, seconds rational string EXIF expects, each part truncated to a
     * whole number; 12.5 gives 12, then 0.5 * 60 = 30 minutes, then 0 seconds, so 12/1,30/1,0/1.
     */
    private String locationValueToString (double value) {
        String result = "";
        Double box;
        int deg_int, min_int, sec_int;
 
        box = new Double(value);
        deg_int = box.intValue(); //degrees
        result += deg_int + "/1,"; //Keep the value as alignment format of tag
        value = 60.0 * (value - deg_int);
        box =  new Double(value);
        min_int = box.intValue(); //minute
        result += min_int +"/1,"; //Keep the value as alignment format of tag
        value = 60.0 * (value - min_int);
        sec_int = new Double(value).intValue(); //second
        result += sec_int +"/1"; //Keep the value as alignment format of tag
        return result;
    }

    
    /**
     * Loops while its state is running, entering and leaving the preview lock and sleeping
     * mSleepTimer milliseconds each pass, until setState(STATE_DONE) ends the loop.
     */
    private class PreviewThread extends Thread {

        static final int STATE_DONE = 0;
        static final int STATE_RUNNING = 1;
        
        int mState;
        int mSleepTimer;
        
        PreviewThread(int timer){
            mSleepTimer = timer;
            mState = STATE_RUNNING;
        }
        
        @Override
        public void run() {
            super.run();
            mState = STATE_RUNNING;
            while (mState == STATE_RUNNING){
                if (mCamera != null && mFinishFlg == false) {    
                    synchronized (mPreviewCallbackLockObj) {
                    }
                }
                try {
                    sleep(mSleepTimer);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        
        public void setState(int state)
        {
            mState = state;
        }
        
        public int getlocalState(){
            return mState;
        }
    }
    
    /**
     * Created on the main thread with the activity, so the renderer's finish message is handled on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The message carries an optional long pair of total time and count for the time
            // table; then the frame ends with a capture or the buffer is queued again, as the
            // bitmap path does directly.
            case PanoramaViewRenderer.MSG_FINISH_RENDER_PREVIEW:
                if (mCamera != null) {
                    if(msg.obj != null){
                        long[] ptime_data = (long[])msg.obj;
                        long time = ptime_data[0], count = ptime_data[1];
                        mActivity.updatePreviewProcessingTime(time, (int)count);
                    }
                    if(isCapture == true){
                        startCapture();
                    }else {
                        mCamera.addCallbackBuffer(mCameraBuff);
                    }
                }
                break;
            }
        }
    };
    
    /**
     * One logged sample: its index in its list, the event time in nanoseconds and a copy of its
     * values.
     */
    private class SensorInfo
    {
        public int index;
        public long timestamp;
        public float[] values;
    }
    
    /**
     * Ties one stitched frame to the latest sample index of each sensor log at that moment; -1
     * means none.
     */
    private class SensorInfoManager
    {
        public int img_ix ;
        public int g_ix ;
        public int a_ix ;
        public int o_ix ;
        public int r_ix ;
        public long time;
        
        SensorInfoManager(){
            img_ix = -1;
            g_ix = -1;
            a_ix = -1;
            o_ix = -1;
            r_ix = -1;
        }
    }
    
    /**
     * Only logs accuracy changes of the accelerometer and magnetic field.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor == mAccelerometer) {
            LogFilter.d(LOG_TAG, "onAccuracyChanged Accelerometer accuracy->" + accuracy);
        } 
        if (sensor == mMagneticField) {
            LogFilter.d(LOG_TAG, "onAccuracyChanged MagneticField accuracy->" + accuracy);
        }
    }


    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Runs on the sensor delivery thread, so all shared sensor state is changed under the same
        // lock the frame path reads with.
        synchronized(mSensorLockObj) {
            LogFilter.v(LOG_TAG, "       onSensorChanged start >>>>>>");

            SensorInfo info = new SensorInfo();
            // The event's arrays can be reused by the framework after the callback returns, so the
            // values are copied.
            info.values = event.values.clone();
            info.timestamp = event.timestamp;

            if (event.sensor == mGyroscope) {
                // Turns angular speed over the interval into a quaternion: at 0.5 rad/s for 0.02 s
                // the angle is 0.01 rad, so half of it is 0.005 and w = cos(0.005). The first
                // event only records its time, leaving the previous quaternion in place.
                if (prev_timestamp != 0) {
                    float dT = (info.timestamp - prev_timestamp) * NS2S;

                    float axisX = info.values[0];
                    float axisY = info.values[1];
                    float axisZ = info.values[2];

                    float omegaMagnitude = (float)Math.sqrt(axisX*axisX + axisY*axisY + axisZ*axisZ);
                    if (omegaMagnitude > EPSILON) {
                        axisX /= omegaMagnitude;
                        axisY /= omegaMagnitude;
                        axisZ /= omegaMagnitude;
                    }

                    float thetaOverTwo = omegaMagnitude * dT / 2.0f;
                    float sinThetaOverTwo = (float)Math.sin(thetaOverTwo);
                    float cosThetaOverTwo = (float)Math.cos(thetaOverTwo);
                    mDeltaRotationVector[0] = sinThetaOverTwo * axisX;
                    mDeltaRotationVector[1] = sinThetaOverTwo * axisY;
                    mDeltaRotationVector[2] = sinThetaOverTwo * axisZ;
                    mDeltaRotationVector[3] = cosThetaOverTwo;
                }
                prev_timestamp = info.timestamp;

                // Each new gyroscope event reuses whatever quaternion was computed last, converted
                // to a 3x3 matrix.
                SensorManager.getRotationMatrixFromVector(mDeltaRotationMatrix, mDeltaRotationVector);

                // Multiplying by IDENTITY_MATRIX leaves the matrix unchanged. Right-multiplying by
                // SWAP_XY_MATRIX swaps its first two columns.
                mul_matrix_3x3(mDeltaRotationMatrix, IDENTITY_MATRIX, mDeltaRotationMatrix);
                mul_matrix_3x3(mDeltaRotationMatrix, mDeltaRotationMatrix, SWAP_XY_MATRIX);

                mul_matrix_3x3(mCurRotationMatrix, IDENTITY_MATRIX, mCurRotationMatrix);
                mul_matrix_3x3(mCurRotationMatrix, mCurRotationMatrix, SWAP_XY_MATRIX);

                // The step is applied by right multiplication, so each new interval rotates in the
                // device's current frame.
                mul_matrix_3x3(mCurRotationMatrix, mCurRotationMatrix, mDeltaRotationMatrix);
                // Gyroscope samples are logged only when input saving is on; the index counts
                // logged samples.
                if (mSaveInImagesValue != MainApp.SAVE_IMAGES_OFF) {
                    mGyroscopeIx++;
                    info.index = mGyroscopeIx;
                    mGyroscopeList.add(info);
                }

            }
            if (event.sensor == mAccelerometer) {
                accelerometerValues = event.values.clone();
                accelerometerTimeStamp = event.timestamp;
                if (mSaveInImagesValue != MainApp.SAVE_IMAGES_OFF) {
                    mAccelerometerIx++;
                    info.index = mAccelerometerIx;
                    mAccelerometerList.add(info);
                }
            }
            if (event.sensor == mMagneticField) {
                magneticValues = event.values.clone();
                magneticTimeStamp = event.timestamp;
            }
            // Orientation is computed once both an accelerometer and a magnetic sample are
            // present; the matrix is remapped so the device's Z axis takes the place of Y before
            // reading angles.
            if (magneticValues != null && accelerometerValues != null) {
                SensorManager.getRotationMatrix(inRM, null, accelerometerValues, magneticValues);
                SensorManager.remapCoordinateSystem(inRM, SensorManager.AXIS_X, SensorManager.AXIS_Z, outRM);
                SensorManager.getOrientation(outRM, orientationValues);
                // Low-pass blend of 10 percent: a previous azimuth of 10 degrees and a new reading
                // of 20 give 0.9 * 10 + 0.1 * 20 = 11 degrees. The first reading is taken as is.
                double alpha = 0.1;

                if (mOrientationIx == -1) {
                    mOrientationValues[0] = radianToDegree(orientationValues[0]);
                    mOrientationValues[1] = radianToDegree(orientationValues[1]);
                    mOrientationValues[2] = radianToDegree(orientationValues[2]);
                } else {
                    mOrientationValues[0] = (1.0-alpha)*mOrientationValues[0] + alpha*radianToDegree(orientationValues[0]);
                    mOrientationValues[1] = (1.0-alpha)*mOrientationValues[1] + alpha*radianToDegree(orientationValues[1]);
                    mOrientationValues[2] = (1.0-alpha)*mOrientationValues[2] + alpha*radianToDegree(orientationValues[2]);
                }
                // The orientation index counts every fusion, even when nothing is logged, so the
                // first-reading test above only passes once.
                mOrientationIx++;
                LogFilter.v("Orientation", String.valueOf(mOrientationValues[0]) + ", " + String.valueOf(mOrientationValues[1]) + ", " +String.valueOf(mOrientationValues[2]));
                if (mSaveInImagesValue != MainApp.SAVE_IMAGES_OFF) {
                    SensorInfo o_info = new SensorInfo();
                    // A logged orientation takes the later of the two source timestamps.
                    o_info.timestamp = (accelerometerTimeStamp > magneticTimeStamp ? accelerometerTimeStamp : magneticTimeStamp); 
                    o_info.values = new float[3];
                    o_info.values[0] = (float)mOrientationValues[0];
                    o_info.values[1] = (float)mOrientationValues[1];
                    o_info.values[2] = (float)mOrientationValues[2];
                    o_info.index = mOrientationIx;
                    mOrientationList.add(o_info);
                }
                magneticValues = null;
                accelerometerValues = null;
            }
            LogFilter.v(LOG_TAG, "<<<<<< onSensorChanged end");
        }
    }
    
    /**
     * Row-major 3x3 product in1 * in2. The result is built in tmp_buffer and copied out last, so
     * dst may be one of the inputs.
     */
    private void mul_matrix_3x3(float[] dst_mat, final float[] in_m1, final float[] in_m2) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float sum = 0;
                for (int k = 0; k < 3; k++) {
                    sum += in_m1[ i*3 + k ] * in_m2[ k*3 + j ];
                }
                tmp_buffer[i*3 + j] = sum;
            }
        }
        System.arraycopy(tmp_buffer, 0, dst_mat, 0, tmp_buffer.length);
    }
    
    private double radianToDegree(double rad) {
        return Math.toDegrees(rad);
    }
    
    /**
     * Appends one tab separated line per sample, with times relative to the first sample in the
     * list, so the first line's time is always 0; lines end in CR LF.
     */
    private void saveSensorInfo(ArrayList<SensorInfo> sensor_info_list, String file_path) {
        File file = new File(file_path);
        try (FileWriter filewriter = new FileWriter(file, true);
                BufferedWriter writer = new BufferedWriter(filewriter)) {

            for (int i = 0; i < sensor_info_list.size(); i++) {
                SensorInfo sinfo_0 = sensor_info_list.get(0);
                SensorInfo sinfo = sensor_info_list.get(i);
                writer.write(toStringSensorInfo(sinfo, sinfo_0.timestamp) + "\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Line format is index, time offset in nanoseconds, then three values; sample 3 taken 40 ms
     * after the first gives 00003, 40000000 and the values, separated by tabs.
     */
    private String toStringSensorInfo(SensorInfo info, long base_time) {
        String ix = String.format("%1$05d", info.index);
        String tm = String.format("%d", info.timestamp - base_time);
        String v0 = String.format("%f", info.values[0]);
        String v1 = String.format("%f", info.values[1]);
        String v2 = String.format("%f", info.values[2]);
        return ix + SEPARATER + tm + SEPARATER + v0 + SEPARATER + v1 + SEPARATER + v2;
    }
    
    /**
     * Writes one line per stitched frame, joining the matching entry of each of the four logs so a
     * frame can be traced to its sensor readings.
     */
    private void saveSensorInfoSummary(String file_path) {
        File file = new File(file_path);
        try (FileWriter filewriter = new FileWriter(file, true);
                BufferedWriter writer = new BufferedWriter(filewriter)) {

            for (int i = 0; i < mSensorInfoMngList.size(); i++) {
                SensorInfoManager sensor_info_mng = mSensorInfoMngList.get(i);
                String g_str = toStringSensorInfoSummary(mGyroscopeList, sensor_info_mng.g_ix);
                String a_str = toStringSensorInfoSummary(mAccelerometerList, sensor_info_mng.a_ix);
                String o_str = toStringSensorInfoSummary(mOrientationList, sensor_info_mng.o_ix);
                String r_str = toStringSensorInfoSummary(mRotationVectorList, sensor_info_mng.r_ix);
                writer.write(g_str + SEPARATER + a_str + SEPARATER + o_str + SEPARATER + r_str + "\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * An empty log yields Unsupported, a negative index yields the index followed by dashes, and
     * otherwise the entry is formatted relative to its list's first time.
     */
    private String toStringSensorInfoSummary(ArrayList<SensorInfo> s_info_list, int ix) {
        String str;

        if (s_info_list.size() == 0) {
            str = "Unsupported" + SEPARATER + "-" + SEPARATER + "-" + SEPARATER + "-" + SEPARATER + "-";
        } else if (ix < 0) {
            str = ix + SEPARATER + "-" + SEPARATER + "-" + SEPARATER + "-" + SEPARATER + "-";
        } else { 
            long base_time = s_info_list.get(0).timestamp;
            SensorInfo info = s_info_list.get(ix);
            str = toStringSensorInfo(info, base_time);
        }
        return str;
    }
    
    /**
     * Clears the frame callback before stopping and releasing, so no frame is delivered to a
     * released camera, and drops the reference so later checks see no camera.
     */
    private void finishPreview() {
        if (mCamera != null) {
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
    
    /**
     * Looked up by reflection so the code runs where Camera.Parameters lacks the method; in that
     * case, or if the call fails, the answer is false.
     */
    public static boolean isAutoExposureLockSupported(Camera.Parameters parameters) {
        Method methodIsAutoExposureLockSupported = null;
        boolean isSupported = false;
        try {
            methodIsAutoExposureLockSupported = parameters.getClass().getMethod("isAutoExposureLockSupported");
        } catch (Exception e) {
            
        }
        if (methodIsAutoExposureLockSupported != null) {
            try {
                isSupported = (Boolean)methodIsAutoExposureLockSupported.invoke(parameters);
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            } catch (IllegalAccessException e){
                e.printStackTrace();
            } catch (InvocationTargetException e){
                e.printStackTrace();
            }
        } else {
            LogFilter.w(LOG_TAG, "isAutoExposureLockSupported -> "+isSupported);
        }
        return isSupported;
    }
    
    /**
     * If the method exists, the lock is set on the given parameters and the whole parameter set is
     * pushed to the camera; otherwise nothing changes.
     */
    private void setAutoExposureLock(Camera.Parameters parameters, boolean lock) {
        Method methodSetAutoExposureLock = null;
        try {
            methodSetAutoExposureLock = parameters.getClass().getMethod("setAutoExposureLock", boolean.class);
        } catch (Exception e) {
            
        }
        if (methodSetAutoExposureLock != null) {
            try {
                methodSetAutoExposureLock.invoke(parameters, lock);
                mCamera.setParameters(parameters);
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            } catch (IllegalAccessException e){
                e.printStackTrace();
            } catch (InvocationTargetException e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same reflective check as for exposure lock, for white balance lock.
     */
    public static boolean isAutoWhiteBalanceLockSupported(Camera.Parameters parameters) {
        Method methodIsAutoWhiteBalanceLockSupported = null;
        boolean isSupported = false;
        try {
            methodIsAutoWhiteBalanceLockSupported = parameters.getClass().getMethod("isAutoWhiteBalanceLockSupported");
        } catch (Exception e) {
            
        }
        if (methodIsAutoWhiteBalanceLockSupported != null) {
            try {
                isSupported = (Boolean)methodIsAutoWhiteBalanceLockSupported.invoke(parameters);
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            } catch (IllegalAccessException e){
                e.printStackTrace();
            } catch (InvocationTargetException e){
                e.printStackTrace();
            }
        } else {
            LogFilter.w(LOG_TAG, "isAutoWhiteBalanceLockSupported -> "+isSupported);
        }
        return isSupported;
    }
    
    /**
     * Same reflective call as for exposure lock, for white balance lock.
     */
    private void setAutoWhiteBalanceLock(Camera.Parameters parameters, boolean lock) {
        Method methodSetAutoWhiteBalanceLock = null;
        try {
            methodSetAutoWhiteBalanceLock = parameters.getClass().getMethod("setAutoWhiteBalanceLock", boolean.class);
        } catch (Exception e) {
            
        }
        if (methodSetAutoWhiteBalanceLock != null) {
            try {
                methodSetAutoWhiteBalanceLock.invoke(parameters, lock);
                mCamera.setParameters(parameters);
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            } catch (IllegalAccessException e){
                e.printStackTrace();
            } catch (InvocationTargetException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the loaded click at full volume on both channels, once, at normal speed; after
     * onDestroy the pool is null and nothing plays.
     */
    private void shootSound() {
        if (mSoundPool != null) {
            mSoundPool.play(mSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * Ties the camera's life to the preview surface: created opens it, changed configures and
     * starts it, destroyed stops frame handling and releases it.
     */
    private SurfaceHolder.Callback mSurfaceListener = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
            // Opens the first back-facing camera and points its preview at this surface; a failure
            // to attach the display is only printed.
            mCamera = Camera.open();
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            LogFilter.d(LOG_TAG, "surfaceDestroyed");
            // The flag is raised before release so a frame callback already in flight is ignored.
            mFinishFlg = true;
            finishPreview();
        }

        // The surface size only sets the stitched view size; the camera preview size comes from
        // the intent settings.
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Set the camera parameter for the preview service.
            Camera.Parameters parameters = mCamera.getParameters();
            
            // Odd surface sizes are rounded down to even ones, since the YVU420SP output uses half
            // resolution chroma; 721 x 481 becomes 720 x 480.
            if (width % 2 != 0) {
            	width -= 1;
            }
            if (height % 2 != 0) {
            	height -= 1;
            }
            
            mPreviewWidth = width;
            mPreviewHeight = height;
            
            parameters.setPreviewSize(preview_width, preview_height);
            
            if (mUseStillImage) {
                parameters.setPictureSize(picture_width, picture_height);
            }
            
            // Only logs the supported picture formats.
            List<Integer> list = parameters.getSupportedPictureFormats();
            for (int supported_format :  list) {
                LogFilter.d(LOG_TAG, "supported picture_format ->"+supported_format+" isSupportedRawPicture->"+isSupportedRawPicture);
            }
            
            // Auto focus is set only when the camera lists it; otherwise the focus mode is left as
            // it is.
            List<String> focus_mode_list = parameters.getSupportedFocusModes();
            for (String focus_mode : focus_mode_list) {
               if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focus_mode)) {
                   //パラメータにAUTOをセットする
                   parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                   LogFilter.d(LOG_TAG, "setFocusMode -> FOCUS_MODE_AUTO");
                   break;
               }
            }
            
            LogFilter.d(LOG_TAG, "preview size w:"+preview_width+" h:"+preview_height);
            LogFilter.d(LOG_TAG, "picture size w:"+picture_width+" h:"+picture_height);
            
            mCameraWidth = preview_width;
            mCameraHeight = preview_height;
            
            // One YVU420SP frame of the camera size; 320 x 240 gives 320 * 240 * 3 / 2 = 115,200
            // bytes.
            mCameraBuff = new byte[mCameraWidth*mCameraHeight*3/2];
            
            // Parameters must be applied before the preview starts, and the buffer must be queued
            // before frames can be delivered to the callback.
            mCamera.setParameters(parameters);

            mCamera.startPreview();
            mCamera.addCallbackBuffer(mCameraBuff);
            mCamera.setPreviewCallbackWithBuffer(mActivity);
        }
    };
    
    /**
     * Tracks the device orientation rounded to 0, 90, 180 or 270 including the display rotation,
     * read once when start is pressed.
     */
    private class MyOrientationEventListener extends OrientationEventListener {
    	int Orientation;
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == ORIENTATION_UNKNOWN) return;
            // Adds the display rotation before rounding; a sensor reading of 80 with the display
            // at 0 gives (80 + 45) / 90 * 90 = 90.
            int now_orientation = roundOrientation(orientation + getDisplayRotation(QuickPanoramaApp.this));
            if (Orientation != now_orientation) {
                Orientation = now_orientation;
                LogFilter.d(LOG_TAG, "onOrientationChanged -> "+Orientation);
            }
        }
        
        /**
         * Returns 0 until the first known reading arrives.
         */
        public int getDispOrientation() {
            return Orientation;
        }
    }
    
}
