/*
 * Runs the launcher screen of the panorama feature: it probes the camera once for supported
 * preview and picture sizes, lock support and view angles, loads the user's settings from shared
 * preferences, and animates a guide image while it waits. The start button packs every setting
 * into extras and opens the capture screen, while the file button lists saved results and opens
 * the chosen one in the result viewer. A settings dialog is built once, refilled from the fields
 * each time it opens, and written back to the fields and preferences only on OK. The size lists
 * must exist before settings load, because saved positions default to their last index.
 */
package zte.com.cn.camera.morphopanorama;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jalravik.app.quickpanorama.MorphoImageStitcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zte.com.cn.camera.CameraAppImpl;
import zte.com.cn.camera.R;

/**
 * Activity that handles its own button clicks, receives the file list dialog's choice and gets
 * animation ticks from the timer. The fields below hold the live setting values, which the dialog
 * widgets only mirror.
 */
public class MainApp extends Activity implements View.OnClickListener ,
                                                    FileListDialog.onFileListDialogListener ,
                                                    PanoramaTimer.PanoramaTimerListener{

    /**
     * Accuracy modes double as positions in the accuracy spinner: setLayoutValue selects the
     * spinner by this value and setSaveValue stores the selected position back. Demonstration
     * builds turn them into fixed thresholds in onClick.
     */
    public static final int ACCURACY_MODE_ACCRACY_FOCUSED           = 0;
    public static final int ACCURACY_MODE_BALANCED                  = 1;
    public static final int ACCURACY_MODE_SPEED_FOCUSED             = 2;
    /**
     * Defaults for the two thresholds when nothing is saved. The motionless one must lie in 0 to
     * 32768 and the use one in 0 to 10, the ranges the dialog clamps to.
     */
    public static final int DEFAULT_VALUE_USE_THRES                 = 3;
    public static final int DEFAULT_VALUE_MOTIONLESS_THRES          = 2000;
    /**
     * Clamp bounds for the threshold boxes and the seek bar maxima. The maxima are also what a
     * non-numeric entry turns into.
     */
    private static final int MOTIONLESS_THRES_MAX                    = 32768;
    private static final int MOTIONLESS_THRES_MIN                    = 0;
    private static final int USE_THRES_MAX                           = 10;
    private static final int USE_THRES_MIN                           = 0;

    /**
     * Save-images choices. Together with SAVE_IMAGES_OFF below, they are the values stored under
     * the save-images key. OFF decides in clearStillImage whether temporary still images are
     * deleted or kept.
     */
    public static final int SAVE_IMAGES_JPEG                        = 0;
    public static final int SAVE_IMAGES_RAW                         = 1;

    /**
     * Lock states for auto exposure and white balance. getSaveValue sets UNSUPPORTED when the
     * camera reports no lock support, and setLayoutValue shows any value other than ON as the Off
     * radio.
     */
    public static final int LOCK_SETTING_ON                         = 0;
    public static final int LOCK_SETTING_OFF                        = 1;
    public static final int LOCK_SETTING_UNSUPPORTED                = 2;

    /**
     * Flag values sent as extras. ON is 1 for the current-image and alpha-blend flags but 0 for
     * post view and geotag, so compare against the named constants and do not treat them as
     * booleans.
     */
    public static final int SAVE_IMAGES_OFF                         = 2;
    public static final int FIX_CURRENT_IMAGE_ON                    = 1;
    public static final int FIX_CURRENT_IMAGE_OFF                   = 0;
    public static final int ALPHA_BLEND_IMAGE_FRAME_ON              = 1;
    public static final int ALPHA_BLEND_IMAGE_FRAME_OFF             = 0;
    public static final int GL_POST_VIEW_ON                         = 0;
    public static final int GL_POST_VIEW_OFF                        = 1;
    public static final int GEOTAG_ON                               = 0;
    public static final int GEOTAG_OFF                              = 1;


    /**
     * A supported size is dropped from the lists only when its width is under 320 and its height
     * is also under 240.
     */
    private static final int PREVIEW_MIN_WIDTH                     = 320;
    private static final int PREVIEW_MIN_HEIGHT                    = 240;

    /**
     * Name of the private preferences file that holds every saved setting, including the
     * wire-frame flag read in onResume.
     */
    public static final String PREFS_NAME = "morpho_panorama_setting";
    
    /**
     * Accepted range for a typed angle of view. A value outside it is replaced by the current
     * angle, not clamped.
     */
    private static final double ANGLE_OF_VIEW_DEGREE_MAX = 360.0;
    private static final double ANGLE_OF_VIEW_DEGREE_MIN = 0.0;

    private static final boolean PREVIEW_ASPECT_LIMITATION = true;

    /**
     * Interval handed to the panorama timer each time the guide animation is started or re-armed.
     */
    private static final int ANIMATION_INTERVAL = 400;

    /**
     * Extra keys read by the capture and result screens. Several reuse the same strings as the
     * preference keys below, so one string names a setting in both places.
     */
    public static final String INTENT_AE_LOCKSETTING_VALUE                  = "ae_lock_setting";
    public static final String INTENT_AWB_LOCKSETTING_VALUE                 = "awb_lock_setting";
    public static final String INTENT_SAVE_IN_IMAGES_VALUE                  = "save_images_setting";
    public static final String INTENT_FIX_CUR_IMAGE_SETTING                 = "fix_cur_image_setting";
    public static final String INTENT_ALPHA_BLENAD_IMAGE_FRAME_SETTING      = "alpha_blend_image_frame_setting";
    public static final String INTENT_GL_POST_VIEW_SETTING                  = "post_view_setting";
    
    public static final String INTENT_GEOTAG_VALUE                          = "geotag";
    
    public static final String INTENT_PREVIEW_WIDTH                         = "preview_width";
    public static final String INTENT_PREVIEW_HEIGHT                        = "preview_height";
    public static final String INTENT_PICTURE_WIDTH                         = "picture_width";
    public static final String INTENT_PICTURE_HEIGHT                        = "picture_height";
    public static final String INTENT_USE_STILL_IMAGE                       = "use_still_image";
    public static final String INTENT_USE_SENSOR_FOR_AWF                    = "use_sensor_for_awf";
    public static final String INTENT_USE_SENSOR_FOR_GA                     = "use_sensor_for_ga";
    public static final String INTENT_PROJECTION_TYPE                       = "projection_type";
    public static final String INTENT_RENDER_MODE                           = "render_mode";
    public static final String INTENT_GUIDE_TYPE                            = "guide_type";
    public static final String INTENT_ANGLE_OF_VIEW_DEGREE                  = "angle_of_view_degree";
    public static final String INTENT_MOTIONLESS_THRES                      = "motionless_thres";
    public static final String INTENT_USE_THRES                             = "use_thres";
    
    /**
     * Carries the full path of a saved result to the result screen.
     */
    public static final String INTENT_FILENAME      = "file_name";
    /**
     * The wire-frame setting is stored and passed under one string, so this preference key and the
     * extra key below hold the same text.
     */
    public static final String SAVE_DATA_KEY_WIRE_FRAME                     = "wire_frame_setting";
    public static final String INTENT_WIRE_FRAME                            = "wire_frame_setting";

    /**
     * Angle used when the camera's own diagonal angle from calcAngleOfViewDegree falls outside 20
     * to 120 degrees and no angle has been saved yet.
     */
    public static final double DEFAULT_VALUE_ANGLE_OF_VIEW_DEGREE = 60.0;
    
    /**
     * Set from the app name in onCreate. It is static, so every instance shares it.
     */
    private static String LOG_TAG;

    private ImageView mInstructionImage;
    /**
     * Index into the guide image list of the frame currently shown. It wraps to 0 after the last
     * entry.
     */
    private int mInstructionImageIx = 0;
    /**
     * Guide frames that repaintInstructionImage shows in this order, one per timer tick.
     */
    private int[] mInstructionImageIdList = {
        R.drawable.instruction_center,
        R.drawable.instruction_left,
        R.drawable.instruction_up,
        R.drawable.instruction_right,
        R.drawable.instruction_down,
    };
    /**
     * Created in onStart, started in onResume, cancelled in onPause, and released and nulled in
     * onStop, so null here means the activity is stopped.
     */
    private PanoramaTimer mPanoramaTimer;

    private Button mStartButton;
    private Button mMenuButton;
    private Button mFileSelectButton;
   
    /**
     * Built once by onCreateDialog. The widget fields below belong to it and are null until the
     * dialog is first shown, so setLayoutValue and setSaveValue can only work after that.
     */
    private Dialog mSettingDialog;
    private Button mDialogAboutButton; // About Button for Dialog to displays a version infomation
    private Button mDialogOkButton;    // OK Button for Dialog to save changes
    private Button mDialogCancelButton;// Cancel Button for Dialog to discard changes   

    private RadioButton mAELockSettingOn;
    private RadioButton mAELockSettingOff;
    private RadioButton mAWBLockSettingOn;
    private RadioButton mAWBLockSettingOff;
    private RadioGroup mSaveInImages;
    private RadioGroup mFixCurImageSetting;
    private RadioGroup mABImageFrameSetting;
    private RadioGroup mGLPostViewSetting;
    
    private Spinner mCameraSizeSpinner;
    private Spinner mPictureSizeSpinner;
    private CheckBox mUseStillImageCheckBox;
    private CheckBox mUseSensorForAWFCheckBox;
    private CheckBox mUseSensorForGACheckBox;
    private Spinner mAccuracyModeSpinner;
    private Spinner mProjectionTypeSpinner;
    private RadioGroup mRenderModeRadioGroup;
    private Spinner mGuideTypeSpinner;
    /**
     * Guide type as a spinner position, not the value sent on. mGuideTypeArray translates between
     * the two.
     */
    private int mGuideTypePos;
    private EditText mEditText_AngleOfViewDegree;
    private SeekBar mSeekBar_MotionlessThres;
    private EditText mEditText_MotionlessThres;
    private SeekBar mSeekBar_UseThres;
    private EditText mEditText_UseThres;
    
    /**
     * Live setting values. getSaveValue loads them from preferences, setSaveValue refreshes them
     * from the dialog, and onClick sends them as extras.
     */
    private boolean mUseStillImage;
    private boolean mUseSensorForAWF;
    private boolean mUseSensorForGA;
    
    /**
     * Positions into mPreviewSizeList and mPictureSizeList. Both lists are sorted by ascending
     * width, so the default of size minus one picks the widest entry.
     */
    private int mCameraSizePos;
    private int mPictureSizePos;
    
    /**
     * Preview size whose aspect ratio the picture list was last filtered by. It is null until
     * resetPictureSizeSpinner first runs.
     */
    private Size mPreviewSize;
    /**
     * Preview sizes with a height-to-width ratio of 0.75 to 1.0, built once in onCreate.
     */
    private ArrayList<Size> mPreviewSizeList;
    /**
     * Picture sizes offered in the dialog. onCreate fills it with the same 0.75 to 1.0 filter, and
     * it is later rebuilt to match the chosen preview size's exact ratio.
     */
    private ArrayList<Size> mPictureSizeList;
    /**
     * Every picture size the camera reports, sorted by width. Each rebuild of mPictureSizeList
     * filters from it.
     */
    private List<Size> mSupportedPictureSizeList;
    private int mProjectionTypePos;
    private int mRenderMode;
    private double mAngleOfViewDegree;
    /**
     * Camera view angles in degrees from the camera parameters. They are used only to derive the
     * default angle of view.
     */
    private float mViewAngleH, mViewAngleV;
    
    /**
     * Thresholds that fall in the ranges 0 to 32768 and 0 to 10 once they pass through the
     * dialog's editors. onClick sends them as extras.
     */
    private int mMotionlessThres;
    private int mUseThres;
    private int mAccuracyMode;

    /**
     * Wire-frame flag, read from preferences in onResume and forwarded to both launched screens.
     * Nothing in this class writes it.
     */
    private boolean mDispWireFrame;
    
    /**
     * Lock support found from the camera parameters in onCreate. False makes getSaveValue store
     * LOCK_SETTING_UNSUPPORTED, and in non-demonstration builds the dialog disables the matching
     * radios.
     */
    private boolean isAutoExposureLockSupported;
    private boolean isAutoWhiteBalanceLockSupported;
    
    /**
     * Folder the file list opens in. onCreate sets it to the save folder, and it moves to the
     * folder of each file picked. It is static, so every instance shares it.
     */
    private static String mFileListDirPath = null;
    private FileListDialog mFileListDialog = null;

    private Handler mHandler;

    /**
     * Id for the managed dialog calls showDialog, dismissDialog, onCreateDialog and
     * onPrepareDialog.
     */
    private final int SETTING_DIALOG_ID = 0;

    /**
     * Preference keys. The fix-current-image key differs from its extra key, so changing one
     * string does not rename the other.
     */
    private final String SAVE_DATA_KEY_AE_LOCK_SETTING                  = "ae_lock_setting";
    private final String SAVE_DATA_KEY_AWB_LOCK_SETTING                 = "awb_lock_setting";
    private final String SAVE_DATA_KEY_SAVE_IN_IMAGES                   = "save_images_setting";
    private final String SAVE_DATA_KEY_FIX_CUR_IMAGE_SETTING            = "fix_cur_image";
    private final String SAVE_DATA_KEY_ALPHA_BLEND_IMAGE_FRAME_SETTING  = "alpha_blend_image_frame_setting";
    private final String SAVE_DATA_KEY_GL_POST_VIEW_SETTING             = "gl_post_view_setting";
    
    private final String SAVE_DATA_KEY_CAMERA_SIZE              = "camera_size_sp_pos";
    private final String SAVE_DATA_KEY_PICTURE_SIZE             = "picture_size_sp_pos";
    private final String SAVE_DATA_KEY_USE_STILL_IMAGE          = "use_still_image";
    private final String SAVE_DATA_KEY_USE_SENSOR_FOR_AWF       = "use_sensor_for_awf";
    private final String SAVE_DATA_KEY_USE_SENSOR_FOR_GA        = "use_sensor_for_ga";
    private final String SAVE_DATA_KEY_PROJECTION_TYPE          = "projection_type_sp_pos";
    private final String SAVE_DATA_KEY_RENDER_MODE              = "rendering_mode";
    private final String SAVE_DATA_KEY_GUIDE_TYPE               = "guide_sp_pos";
    private final String SAVE_DATA_KEY_ANGLE_OF_VIEW_DEGREE     = "angle_of_view_degree";
    private final String SAVE_DATA_KEY_MOTIONLESS_THRES         = "motionless_thres";
    private final String SAVE_DATA_KEY_USE_THRES                = "use_thres";
    private final String SAVE_DATA_KEY_ACCURACY_MODE            = "accuracy_mode";

    /**
     * Fallbacks passed to the preference reads in getSaveValue. Projection type is a spinner
     * position, guide type is a guide value that getSaveValue converts to position 4, and render
     * mode 1 selects the OpenGL radio.
     */
    private final int DEFAULT_VALUE_AE_LOCK_SETTING_ON                        = 0; 
    private final int DEFAULT_VALUE_AWB_LOCK_SETTING_ON                       = 0; 
    private final int DEFAULT_VALUE_SAVE_IMAGES_OFF                           = 2; 
    private final int DEFAULT_VALUE_GL_POST_VIEW_SETTING                      = 0; 
    private final int DEFAULT_VALUE_PROJECTION_TYPE                           = 3;
    private final int DEFAULT_VALUE_RENDER_MODE                               = 1;
    private final int DEFAULT_VALUE_GUIDE_TYPE                                = -1;
    private final int DEFAULT_VALUE_ACCURACY_MODE                             = ACCURACY_MODE_BALANCED;  

    /**
     * Start values only. getSaveValue in onCreate replaces all six before any use, and its
     * fallbacks differ from these for fix-current-image and post view.
     */
    private int mAELockSettingValue                 = DEFAULT_VALUE_AE_LOCK_SETTING_ON;
    private int mAWBLockSettingValue                = DEFAULT_VALUE_AWB_LOCK_SETTING_ON;
    private int mSaveInImagesValue                  = DEFAULT_VALUE_SAVE_IMAGES_OFF;
    private int mFixCurImageValue                   = FIX_CURRENT_IMAGE_OFF;
    private int mABImageFrameValue                  = ALPHA_BLEND_IMAGE_FRAME_ON;
    private int mGLPostViewValue                    = GL_POST_VIEW_OFF;

    // guide type parameter for each guide type spinner position
    private final int[] mGuideTypeArray = { 0 , 1 , 2 , 3 , -1 };

    /**
     * Runs in a fixed order: layout and buttons, the demonstration certificate check, save
     * folders, one camera open to read sizes, lock support and angles, then getSaveValue.
     * getSaveValue comes last because it needs the filtered size lists and the angles already in
     * place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogFilter.d(LOG_TAG,"wangzhong  oncreate");
        super.onCreate(savedInstanceState);
        LOG_TAG = getString(R.string.app_name);
        setContentView(R.layout.main);
        setTitle(R.string.TITLE);

        // Demonstration builds check the package signature. Any result other than NO_ERROR shows a
        // dialog that cannot be cancelled and whose OK closes the activity, with a separate
        // message for expired or not-yet-valid certificates.
        if(AppSetting.isDemonstration()){
            // display dialog if certificate is invalid
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setCancelable(false);

            // If the package lookup fails, pkgInfo stays null and is still passed to the checker.
            PackageInfo pkgInfo = null;
            try{
                pkgInfo = getPackageManager().getPackageInfo(this.getPackageName(),
                                                             PackageManager.GET_SIGNATURES);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }

            CertificateChecker.Result cert_check = CertificateChecker.check(pkgInfo);
            if(cert_check != CertificateChecker.Result.NO_ERROR){
                if((cert_check == CertificateChecker.Result.ERROR_EXPIRED)||
                   (cert_check == CertificateChecker.Result.ERROR_NOT_YET_VALID)){
                    builder.setMessage(getString(R.string.ERROR_MSG_CERTIFICATE_EVALUATION_PERIOD));
                } else {
                    builder.setMessage(getString(R.string.ERROR_MSG_CERTIFICATE_INVALID_SIGNATURE));
                }
                builder.show();
            }
        }

        // Handler created on the UI thread, so onTimeout can move image updates onto it.
        mHandler = new Handler();

        // Panorama Guide Image
        mInstructionImage = (ImageView)findViewById(R.id.InstructionImageView);

        mStartButton = (Button)findViewById(R.id.StartButton);
        mStartButton.setOnClickListener(this);

        mMenuButton = (Button)findViewById(R.id.MenuButton);
        mMenuButton.setOnClickListener(this);

        mFileSelectButton = (Button)findViewById(R.id.FileSelectButton);
        mFileSelectButton.setOnClickListener(this);
        // Created once. Its listener is this activity, which gets the chosen file in
        // onClickFileListDialog.
        mFileListDialog = new FileListDialog(this);
        mFileListDialog.setOnFileListDialogListener(this);

        // create the save directories on external storage
        File ex_strage = Environment.getExternalStorageDirectory();
        // The save folder lies under external storage, with the input-image folder inside it. Each
        // folder is created only when it does not exist yet.
        mFileListDirPath = ex_strage.getPath() + "/" + getString(R.string.SAVE_DIR_PATH);
        File dir = new File(mFileListDirPath);
        if(!dir.exists()){
            dir.mkdirs();
            LogFilter.d(LOG_TAG ,dir.toString() + " create");
        }
        File input_dir = new File(mFileListDirPath + "/" + getString(R.string.SAVE_DIR_INPUT_IMAGE_PATH));
        if(!input_dir.exists()){
            input_dir.mkdirs();
            LogFilter.d(LOG_TAG ,input_dir.toString() + " create");
        }
        // The camera is opened only to read its parameters and is released before onCreate goes
        // on.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        isAutoExposureLockSupported = QuickPanoramaApp.isAutoExposureLockSupported(parameters);
        isAutoWhiteBalanceLockSupported = QuickPanoramaApp.isAutoWhiteBalanceLockSupported(parameters);
        
        List<Size> preview_size_list = parameters.getSupportedPreviewSizes();
        // The full picture list is kept because resetPictureSizeSpinner refilters it for each
        // preview aspect.
        mSupportedPictureSizeList = parameters.getSupportedPictureSizes();

        // sort sizes by width
        Collections.sort(preview_size_list, new CameraSizeComparator("WIDTH"));
        Collections.sort(mSupportedPictureSizeList, new CameraSizeComparator("WIDTH"));
        
        mViewAngleH = parameters.getHorizontalViewAngle();
        mViewAngleV = parameters.getVerticalViewAngle();
        
        camera.release();

        // Aspect here is height over width. 0.75 keeps 4:3 sizes such as 640x480 and anything
        // squarer up to 1.0, while 1920x1080, at 0.5625, is left out.
        float standard_aspect = 0.75f;

        mPreviewSizeList = getUseCameraSizeList(preview_size_list,
                                                standard_aspect,
                                                1.0f);
        mPictureSizeList = getUseCameraSizeList(mSupportedPictureSizeList,
                                                standard_aspect,
                                                1.0f);

        // This must come last: saved positions default to the last index of the lists just built,
        // and the angle default uses mViewAngleH and mViewAngleV.
        getSaveValue();
    }

    /**
     * Filters a size list, keeping its order, to entries whose height-to-width ratio lies in
     * min_aspect to max_aspect inclusive. For example, 176x144 is skipped at once because both
     * sides are under the minimum, while 320x200 passes that test but its 0.625 ratio fails a 0.75
     * floor. Passing the same value as both bounds keeps only an exact float match;
     * resetPictureSizeSpinner uses this to ask for the preview's ratio.
     */
    private ArrayList<Size> getUseCameraSizeList(List<Size> supported_list ,
                                                 float min_aspect ,
                                                 float max_aspect){
        ArrayList<Size> use_size_list = new ArrayList<Size>();

        for(int i = 0; i < supported_list.size(); i++){
            Size camera_size = supported_list.get(i);
            if((camera_size.width < PREVIEW_MIN_WIDTH)&&
               (camera_size.height < PREVIEW_MIN_HEIGHT)){
                continue;
            }
            float org_aspect = (float)camera_size.height/camera_size.width;
            if((org_aspect >= min_aspect)&&
               (org_aspect <= max_aspect)){
                use_size_list.add(camera_size);
            }
        }
        return use_size_list;
    }

    /**
     * Turns sizes into labels such as 640x480, index for index, so a spinner position is also an
     * index into the list it came from.
     */
    private String[] toStringCameraSizeList(ArrayList<Size> use_size_list){
        final int list_size = use_size_list.size();
        String[] size_str = new String[list_size];
       
        for(int i = 0; i < list_size; i++){
            Size size = use_size_list.get(i);
            size_str[i] = Integer.toString(size.width) + "x" + Integer.toString(size.height);
        }
        return size_str;
    }

    /**
     * Keeps the picture spinner matched to a preview's aspect ratio. The first call always
     * rebuilds the list with only that exact ratio. Later calls rebuild only when the ratio
     * changes, and then jump to the widest picture. 640x480 and 1280x960 both give 0.75, so
     * switching between them keeps the list and the position. An empty list unchecks and disables
     * still-image capture. The position is then clamped to the list's last index, and the given
     * size is remembered for the next comparison.
     */
    private void resetPictureSizeSpinner(Size new_preview_size){
        float new_aspect = (float)new_preview_size.height/new_preview_size.width;
        if(mPreviewSize == null){
            mPictureSizeList = getUseCameraSizeList(mSupportedPictureSizeList,
                                                    new_aspect,
                                                    new_aspect);
            String[] picture_size_str_list = toStringCameraSizeList(mPictureSizeList);
            setSpinnerItem(mPictureSizeSpinner ,picture_size_str_list);
        } else {
            float old_aspect = (float)mPreviewSize.height/mPreviewSize.width;
            if(new_aspect != old_aspect){
                mPictureSizeList = getUseCameraSizeList(mSupportedPictureSizeList,
                                                          new_aspect,
                                                          new_aspect);
                String[] picture_size_str_list = toStringCameraSizeList(mPictureSizeList);
                setSpinnerItem(mPictureSizeSpinner ,picture_size_str_list);
                mPictureSizePos = mPictureSizeList.size() - 1;
            }
        }
        if(mPictureSizeList.size() < 1){
            mUseStillImageCheckBox.setChecked(false);
            mUseStillImageCheckBox.setEnabled(false);
            mPictureSizeSpinner.setEnabled(false);
        } else {
            // A non-empty list re-enables the checkbox but not the spinner. The spinner's state
            // follows the checkbox through its change listener and through setLayoutValue.
            mUseStillImageCheckBox.setEnabled(true);
        }
        if(mPictureSizePos > mPictureSizeList.size() - 1){
            mPictureSizePos = mPictureSizeList.size() - 1;
        }
        mPreviewSize = new_preview_size;
    }

    /**
     * Reads the wire-frame flag on every resume and restarts the guide animation. The timer exists
     * here because onStart, which runs before onResume, creates it.
     */
    @Override
    protected void onResume() {
        LogFilter.d(LOG_TAG,"wangzhong  onresume");
        super.onResume();
        mDispWireFrame = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).getBoolean(SAVE_DATA_KEY_WIRE_FRAME, true);
        if(mPanoramaTimer != null) mPanoramaTimer.start(ANIMATION_INTERVAL);
    }

    /**
     * Closes the settings dialog and cancels the animation timer. Android's dismissDialog throws
     * IllegalArgumentException for a dialog id that was never shown, and the empty catch absorbs
     * it.
     */
    @Override
    protected void onPause() {
        LogFilter.d(LOG_TAG,"wangzhong  onpause");
        super.onPause();
        try{
            dismissDialog(SETTING_DIALOG_ID);
        } catch(Exception e){
                                
        }
        if(mPanoramaTimer != null) mPanoramaTimer.cancel();
    }

    /**
     * Cleans up after a capture when this screen comes back, then creates the animation timer if
     * none exists.
     */
    @Override
    public void onStart(){
        LogFilter.d(LOG_TAG,"wangzhong  onstart");
        super.onStart();

        CameraAppImpl app = (CameraAppImpl)getApplication();
        if(app != null){
            // The temporary and save folders are read and reset to null only when still images are
            // in use. A second onStart then finds null, and clearStillImage does nothing.
            if(mUseStillImage){
                String tmp_dir  = app.getTmpStillImageDir();
                String save_dir = app.getSaveStillImageDir();

                clearStillImage(tmp_dir ,save_dir);

                app.setTmpStillImageDir(null);
                app.setSaveStillImageDir(null);
            }

            // The stitcher is finished only when its static state says it has not finished and the
            // application holds an instance. The application's reference is then cleared.
            if(!MorphoImageStitcher.isFinished()){
                MorphoImageStitcher img_stitcher =
                    app.getMorphoImageStitcher();
                if(img_stitcher != null){
                    img_stitcher.finish();
                    app.setMorphoImageStitcher(null);
                }
            }
        }

        // PanoramaTimer is built with true and gets this activity as the listener for onTimeout.
        if(mPanoramaTimer == null){
            mPanoramaTimer = new PanoramaTimer(true);
            mPanoramaTimer.setTimerListener(this);
        }
    }

    /**
     * Releases and drops the timer. onStart builds a fresh one on the next start.
     */
    @Override
    protected void onStop(){
        LogFilter.d(LOG_TAG,"wangzhong  onstop");
        super.onStop();
        if(mPanoramaTimer != null){
            mPanoramaTimer.release();
            mPanoramaTimer = null;
        }
    }

    /**
     * With no temporary folder, nothing happens. When saving is off, the folder's contents are
     * cleaned and the folder is deleted. Otherwise, given a save folder, the temporary folder is
     * renamed to it and its images are kept. With saving on but no save folder, the temporary
     * folder is left in place.
     */
    private void clearStillImage(String tmp_dir , String save_dir){
        if(tmp_dir != null){
            if(mSaveInImagesValue == SAVE_IMAGES_OFF){
                File tmp_still_img_dir = new File(tmp_dir);
                if(tmp_still_img_dir.exists()){
                    FileOperator.cleanDir(tmp_still_img_dir);
                    tmp_still_img_dir.delete();
                }
            } else if(save_dir != null){
                File tmp_still_img_dir = new File(tmp_dir);
                if(tmp_still_img_dir.exists()){
                    File new_still_img_dir = new File(save_dir);
                    tmp_still_img_dir.renameTo(new_still_img_dir);
                }
            }
        }
    }

    /**
     * One handler for the main buttons and the settings dialog buttons, told apart by identity
     * with the stored views. The lock radios also send clicks here and fall through every branch.
     */
    public void onClick(View view) {
        if(mStartButton == view){
            LogFilter.d(LOG_TAG,"wangzhong  onclickstart");
            // Every setting goes to the capture screen as an extra. The preview size is read from
            // mPreviewSizeList at the saved position, and geotagging is always sent as off.
            Intent intent = new Intent(this, QuickPanoramaApp.class);

            intent.putExtra(INTENT_AE_LOCKSETTING_VALUE             ,mAELockSettingValue);
            intent.putExtra(INTENT_AWB_LOCKSETTING_VALUE            ,mAWBLockSettingValue);
            intent.putExtra(INTENT_SAVE_IN_IMAGES_VALUE             ,mSaveInImagesValue);
            intent.putExtra(INTENT_FIX_CUR_IMAGE_SETTING            ,mFixCurImageValue);
            intent.putExtra(INTENT_ALPHA_BLENAD_IMAGE_FRAME_SETTING ,mABImageFrameValue);
            intent.putExtra(INTENT_GL_POST_VIEW_SETTING             ,mGLPostViewValue);
            intent.putExtra(INTENT_GEOTAG_VALUE                     ,GEOTAG_OFF);
            
            intent.putExtra(INTENT_PREVIEW_WIDTH                    ,mPreviewSizeList.get(mCameraSizePos).width);
            intent.putExtra(INTENT_PREVIEW_HEIGHT                   ,mPreviewSizeList.get(mCameraSizePos).height);

            intent.putExtra(INTENT_USE_STILL_IMAGE                  ,mUseStillImage);
            intent.putExtra(INTENT_USE_SENSOR_FOR_AWF               ,mUseSensorForAWF);
            intent.putExtra(INTENT_USE_SENSOR_FOR_GA                ,mUseSensorForGA);
            // Picture width and height are sent only when still-image capture is on. Otherwise the
            // receiver gets no picture extras.
            if(mUseStillImage){
                intent.putExtra(INTENT_PICTURE_WIDTH                ,mPictureSizeList.get(mPictureSizePos).width);
                intent.putExtra(INTENT_PICTURE_HEIGHT               ,mPictureSizeList.get(mPictureSizePos).height);
            }
            intent.putExtra(INTENT_PROJECTION_TYPE                  ,mProjectionTypePos);
            intent.putExtra(INTENT_RENDER_MODE                      ,mRenderMode);
            // The guide spinner position is turned into its guide value, so position 4 goes out as
            // -1.
            intent.putExtra(INTENT_GUIDE_TYPE                       ,guideTypeSpinnerPosToPanoramaParam(mGuideTypePos));
            intent.putExtra(INTENT_ANGLE_OF_VIEW_DEGREE             ,mAngleOfViewDegree);
            // Demonstration builds ignore the stored thresholds and set them from the accuracy
            // mode. Accuracy-focused gives 700 and 3, speed-focused gives 32768 and 10, and
            // balanced or any other mode gives 3000 and 10. The fields themselves are overwritten,
            // not just the extras.
            if(AppSetting.isDemonstration()){
                switch(mAccuracyMode){
                    case ACCURACY_MODE_ACCRACY_FOCUSED:
                        mMotionlessThres = 700;
                        mUseThres = DEFAULT_VALUE_USE_THRES;
                        break;
                    case ACCURACY_MODE_SPEED_FOCUSED:
                        mMotionlessThres = MOTIONLESS_THRES_MAX;
                        mUseThres = USE_THRES_MAX;
                        break;
                    default:
                        mMotionlessThres = 3000;
                        mUseThres = USE_THRES_MAX;
                        break;
                }
            }
            intent.putExtra(INTENT_MOTIONLESS_THRES                 ,mMotionlessThres);
            intent.putExtra(INTENT_USE_THRES                        ,mUseThres);
            intent.putExtra(INTENT_WIRE_FRAME                       ,mDispWireFrame);
            startActivity(intent);

        } else if(mMenuButton == view){

            // Shows the managed settings dialog. onCreateDialog builds it the first time, and
            // onPrepareDialog refills it every time.
            showDialog(SETTING_DIALOG_ID);

        } else if(mFileSelectButton == view){

            // The list opens on mFileListDirPath, which is passed as both arguments.
            mFileListDialog.show(mFileListDirPath ,mFileListDirPath);

        } else if(mDialogAboutButton == view) {
            
            aboutDialogDisp();
            
        } else if(mDialogOkButton == view) {

            // OK copies the widgets into the fields and preferences before closing. Cancel only
            // closes, and the next opening refills the widgets from the unchanged fields.
            setSaveValue();
            mSettingDialog.dismiss();
            
        } else if(mDialogCancelButton == view) {
            
            mSettingDialog.dismiss();
            
        }
        
    }

    /**
     * The menu key opens the settings dialog instead of a menu. Returning false keeps an options
     * menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        
        showDialog(SETTING_DIALOG_ID);

        return false;
    }

    /**
     * Runs before every showing, including the first one right after onCreateDialog, so the
     * widgets always start from the current field values.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
        LogFilter.d(LOG_TAG,"wangzhong  onpreparedialog");
        switch(id){
            case SETTING_DIALOG_ID:
                setLayoutValue();
                break;
        }
    }

    /**
     * Builds the settings dialog once, binds every widget field to its view and wires the
     * listeners. Preview size selection refilters the picture sizes, the still-image box enables
     * the picture spinner, and the numeric text boxes and seek bars keep each other in step.
     * Demonstration builds hide the render mode, still image, sensor, post view, lock and
     * threshold sections and show accuracy mode. Other builds disable the lock radios the camera
     * cannot support.
     */
    @Override
    protected Dialog onCreateDialog(int id){
        LogFilter.d(LOG_TAG,"wangzhong  oncreatedialog");
        Dialog dialog = null;
        switch(id){
            case SETTING_DIALOG_ID:
                mSettingDialog = new Dialog(this);
                mSettingDialog.setContentView(R.layout.setting);
                mSettingDialog.setTitle(getResources().getString(R.string.SETTING_MENU_TITLE));
                
                mDialogAboutButton = (Button)mSettingDialog.findViewById(R.id.Button01);
                mDialogAboutButton.setOnClickListener(this);
                
                mDialogOkButton = (Button)mSettingDialog.findViewById(R.id.Button02);
                mDialogOkButton.setOnClickListener(this);

                mDialogCancelButton = (Button)mSettingDialog.findViewById(R.id.Button03);
                mDialogCancelButton.setOnClickListener(this);

                mAELockSettingOn = (RadioButton)mSettingDialog.findViewById(R.id.AELockSettingOnRadioButton);
                mAELockSettingOn.setOnClickListener(this);

                mAELockSettingOff = (RadioButton)mSettingDialog.findViewById(R.id.AELockSettingOffRadioButton);
                mAELockSettingOff.setOnClickListener(this);

                mAWBLockSettingOn = (RadioButton)mSettingDialog.findViewById(R.id.AWBLockSettingOnRadioButton);
                mAWBLockSettingOn.setOnClickListener(this);

                mAWBLockSettingOff = (RadioButton)mSettingDialog.findViewById(R.id.AWBLockSettingOffRadioButton);
                mAWBLockSettingOff.setOnClickListener(this);

                mFixCurImageSetting =
                    (RadioGroup)mSettingDialog.findViewById(R.id.FixCurrentImageSettingRadioGroup);

                mABImageFrameSetting =
                    (RadioGroup)mSettingDialog.findViewById(R.id.AlphaBlendImageFrameSettingRadioGroup);

                mGLPostViewSetting =
                    (RadioGroup)mSettingDialog.findViewById(R.id.OpenGLPostViewSettingRadioGroup);

                mSaveInImages = (RadioGroup)mSettingDialog.findViewById(R.id.SaveImagesRadioGroup);

                mAccuracyModeSpinner =
                    (Spinner)mSettingDialog.findViewById(R.id.AccuracyModeSpinner);

                mProjectionTypeSpinner =
                    (Spinner)mSettingDialog.findViewById(R.id.ProjectionTypeSpinner);

                mGuideTypeSpinner =
                    (Spinner)mSettingDialog.findViewById(R.id.GuideTypeSpinner);

                mRenderModeRadioGroup =
                    (RadioGroup)mSettingDialog.findViewById(R.id.RenderModeRadioGroup);

                if(AppSetting.isDemonstration()){
                    // the demonstration build only offers the accuracy mode setting
                    View postViewSettingSPId = mSettingDialog.findViewById(R.id.OpenGLPostViewSettingSeparator);
                    LinearLayout postViewSettingId = (LinearLayout)mSettingDialog.findViewById(R.id.OpenGLPostViewSettingLinearLayout);
                    LinearLayout render_mode_layout = (LinearLayout)mSettingDialog.findViewById(R.id.RenderModeSettingLinearLayout);
                    LinearLayout still_image_layout = (LinearLayout)mSettingDialog.findViewById(R.id.StillImageSettingParentLinearLayout);
                    LinearLayout use_sensor_setting_layout = (LinearLayout)mSettingDialog.findViewById(R.id.UseSensorSettingLinearLayout);
                    render_mode_layout.setVisibility(View.GONE);
                    still_image_layout.setVisibility(View.GONE);
                    use_sensor_setting_layout.setVisibility(View.GONE);
                    postViewSettingSPId.setVisibility(View.GONE);
                    postViewSettingId.setVisibility(View.GONE);

                    mSettingDialog.findViewById(R.id.AELockSettingLinearLayout)       .setVisibility(View.GONE);
                    mSettingDialog.findViewById(R.id.AWBLockSettingLinearLayout)      .setVisibility(View.GONE);
                    mSettingDialog.findViewById(R.id.MotionlessThresSettingLinearLayout)      .setVisibility(View.GONE);
                    mSettingDialog.findViewById(R.id.UseThresSettingLinearLayout)      .setVisibility(View.GONE);
                    mSettingDialog.findViewById(R.id.AccuracyModeSettingLinearLayout).setVisibility(View.VISIBLE);
                } else {
                    if(!isAutoExposureLockSupported){
                        mAELockSettingOn.setEnabled(false);
                        mAELockSettingOff.setEnabled(false);
                    }
                    if(!isAutoWhiteBalanceLockSupported){
                        mAWBLockSettingOn.setEnabled(false);
                        mAWBLockSettingOff.setEnabled(false);
                    }
                }

                mCameraSizeSpinner = (Spinner)mSettingDialog.findViewById(R.id.PreiewSizeSpinner);
                mPictureSizeSpinner = (Spinner)mSettingDialog.findViewById(R.id.StillImageSizeSpinner);

                // Choosing a preview size refilters the picture sizes to its aspect ratio. The
                // spinner position is also the index into mPreviewSizeList, because the spinner's
                // labels come from that list.
                mCameraSizeSpinner.setOnItemSelectedListener(
                    new OnItemSelectedListener(){
                        public void onItemSelected(AdapterView<?> ad_view, View view, int pos ,long id){
                            Size size = mPreviewSizeList.get(pos);
                            resetPictureSizeSpinner(size);
                        }
                        
                        public void onNothingSelected(AdapterView<?> av){
                            //do nothing
                        }
                    });

                mUseStillImageCheckBox =
                    (CheckBox)mSettingDialog.findViewById(R.id.StillImageCheckBox);

                // The picture size spinner is usable only while still-image capture is checked.
                mUseStillImageCheckBox.setOnCheckedChangeListener(
                    new OnCheckedChangeListener(){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							mPictureSizeSpinner.setEnabled(isChecked);
						}
                    });

                mUseSensorForAWFCheckBox = (CheckBox)mSettingDialog.findViewById(R.id.alignment_when_failed_checkbox);
                mUseSensorForGACheckBox = (CheckBox)mSettingDialog.findViewById(R.id.global_alignment_checkbox);

                mSeekBar_MotionlessThres = (SeekBar)mSettingDialog.findViewById(R.id.SeekBar_MotionlessThresSetting);
                mSeekBar_UseThres = (SeekBar)mSettingDialog.findViewById(R.id.SeekBar_UseThresSettingSeekBar);

                mEditText_MotionlessThres = (EditText)mSettingDialog.findViewById(R.id.EditText_MotionlessThres);
                mEditText_UseThres        = (EditText)mSettingDialog.findViewById(R.id.EditText_UseThres);
                
                mEditText_AngleOfViewDegree = (EditText)mSettingDialog.findViewById(R.id.EditText_AOVDSetting);
                // Editor action handler: an empty text or one that is no number restores the
                // current angle, and a value outside 0 to 360 is rejected and replaced by the
                // current angle, not clamped. The result is written back so the box always shows
                // a valid value. Returning false lets the default editor action still run.
                mEditText_AngleOfViewDegree.setOnEditorActionListener(
                    new OnEditorActionListener() {
                        public boolean onEditorAction(TextView view, int actionId,
                                                      KeyEvent event) {
                            String aovd_str = view.getText().toString();
                            double aovd;
                            if((aovd_str == null)||
                               (aovd_str.length() == 0)){
                                aovd = mAngleOfViewDegree;
                            } else {
                                try{
                                    aovd = Double.parseDouble(aovd_str);
                                } catch(NumberFormatException e){
                                    aovd = mAngleOfViewDegree;
                                }
                                if(aovd < ANGLE_OF_VIEW_DEGREE_MIN ||
                                   aovd > ANGLE_OF_VIEW_DEGREE_MAX){
                                    aovd = mAngleOfViewDegree;
                                }
                            }
                            mEditText_AngleOfViewDegree.setText(String.valueOf(aovd));
                            return false;
                        }
                    }
                );

                // Unlike the angle, thresholds are clamped: for example, 40000 becomes 32768, as
                // does a number too long for an int, and -5 becomes 0. The seek bar is moved to
                // match, and its listener writes the same text back.
                mEditText_MotionlessThres.setOnEditorActionListener(
                    new OnEditorActionListener() {
                        public boolean onEditorAction(TextView view, int actionId,
                                                      KeyEvent event) {
                            String thres_str = view.getText().toString();
                            int thres;
                            if((thres_str == null)||(thres_str.length() == 0)){
                                thres = mMotionlessThres;
                            } else {
                                try{
                                    thres = Integer.parseInt(thres_str);
                                } catch(NumberFormatException e){
                                    thres = MOTIONLESS_THRES_MAX;
                                }
                                if(thres < MOTIONLESS_THRES_MIN){
                                    thres = MOTIONLESS_THRES_MIN;
                                } else if(thres > MOTIONLESS_THRES_MAX){
                                    thres = MOTIONLESS_THRES_MAX;
                                }
                            }

                            mEditText_MotionlessThres.setText(String.format("%d" ,thres));
                            mSeekBar_MotionlessThres.setProgress(thres);
                            return false;
                        }
                    }
                );

                // The seek bar's range, 0 to 32768, is the same as the text clamp, so any progress
                // it reports is a valid threshold.
                mSeekBar_MotionlessThres.setMax(MOTIONLESS_THRES_MAX);
                mSeekBar_MotionlessThres.setOnSeekBarChangeListener(
                    new OnSeekBarChangeListener(){
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                        
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        // Fires for user drags and for setProgress calls alike, so setting
                        // progress in code also updates the text box.
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress,
                                                      boolean fromUser) {
                            mEditText_MotionlessThres.setText(String.valueOf(progress));
                        }
                    }
                );

                // Same scheme as the motionless threshold, with the range 0 to 10. Empty text
                // keeps the current value and non-numeric text becomes 10. For example, 12 becomes
                // 10 and -3 becomes 0.
                mEditText_UseThres.setOnEditorActionListener(
                    new OnEditorActionListener() {
                        public boolean onEditorAction(TextView view, int actionId,
                                                      KeyEvent event) {
                            String thres_str = view.getText().toString();
                            int thres;
                            if((thres_str == null)||(thres_str.length() == 0)){
                                thres = mUseThres;
                            } else {
                                try{
                                    thres = Integer.parseInt(thres_str);
                                } catch(NumberFormatException e){
                                    thres = USE_THRES_MAX;
                                }
                                if(thres < USE_THRES_MIN){
                                    thres = USE_THRES_MIN;
                                } else if(thres > USE_THRES_MAX){
                                    thres = USE_THRES_MAX;
                                }
                            }
                            mEditText_UseThres.setText(String.format("%d" ,thres));
                            mSeekBar_UseThres.setProgress(thres);
                            return false;
                        }
                    }
                );

                // The seek bar range, 0 to 10, equals the clamp range, so dragging cannot produce
                // a value the editor would change.
                mSeekBar_UseThres.setMax(USE_THRES_MAX);
                mSeekBar_UseThres.setOnSeekBarChangeListener(
                    new OnSeekBarChangeListener(){
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                        
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress,
                                                      boolean fromUser) {
                            mEditText_UseThres.setText(String.valueOf(progress));
                        }
                    }
                );
                
                // The preview spinner needs its items before setLayoutValue selects the saved
                // position in it. The picture spinner gets its items inside
                // resetPictureSizeSpinner, called from setLayoutValue.
                String[] preview_size_str_list = toStringCameraSizeList(mPreviewSizeList);
                setSpinnerItem(mCameraSizeSpinner ,preview_size_str_list);
                
                mAccuracyModeSpinner = (Spinner) mSettingDialog.findViewById(R.id.AccuracyModeSpinner);
              
                setLayoutValue();

              dialog = mSettingDialog;
                break;
        }
        return dialog;
    }
    
    /**
     * Takes the diagonal of the two angles, sqrt(h*h + v*v). When h/16 and v/9 differ by less than
     * 0.1, the diagonal is scaled by 15/sqrt(337), about 0.817. Example: h 60 and v 33.75 both
     * give 3.75, so the diagonal 68.84 becomes 56.25. With h 60 and v 45 the two values differ by
     * 1.25, so the result stays 75.
     */
    private static double calcAngleOfViewDegree(float h_view_angle, float v_view_angle){
        double value = Math.sqrt(h_view_angle * h_view_angle + v_view_angle * v_view_angle);
        if (Math.abs(h_view_angle / 16.0f - v_view_angle/9.0f) < 0.1){
                value *= Math.sqrt(225.0) / Math.sqrt(337.0);
        }
        return value;
    }
    
    /**
     * Replaces the spinner's items with a new string adapter. The selection is not set here, so
     * callers set it afterwards.
     */
    private void setSpinnerItem(Spinner spinner, String[] item_str_array) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                MainApp.this, android.R.layout.simple_spinner_item, item_str_array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private String getAllowedProviders(){
        String allowedProviders =
            Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (allowedProviders == null) {
            allowedProviders = "";
        }
        return allowedProviders;
    }

    /**
     * Shows the app's version name and the stitcher engine version under the about text. If the
     * package lookup fails, the app version part stays a bare label.
     */
    private void aboutDialogDisp(){
        String app_version_str = "-AppVer:";
        String engine_version_str = "-EngineVer:" + MorphoImageStitcher.getVersion();
        try{
		    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            app_version_str += packageInfo.versionName;
        } catch(NameNotFoundException e){
            e.printStackTrace();
        }

        new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.ABOUT_TITLE))
        .setMessage(getResources().getString(R.string.ABOUT_MESSAGE) + app_version_str + "\n" + engine_version_str)
        .setPositiveButton("OK", null)
        .show();
    }

    private void gpsSettingOffDialogDisp(){
        new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.GEOTAG_TITLE))
        .setMessage(getResources().getString(R.string.GEOTAG_ERR_MESSAGE))
        .setPositiveButton("OK", null)
        .show();
    }

    /**
     * Loads every setting from preferences into the fields, falling back to defaults. Lock values
     * are decided first: UNSUPPORTED when the camera lacks the lock, ON in demonstration builds,
     * and the stored value otherwise. Size positions default to the widest entries, and the guide
     * type defaults to the position of -1, which is 4.
     */
    private void getSaveValue() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        if(isAutoExposureLockSupported){
            if(AppSetting.isDemonstration()){
                mAELockSettingValue = LOCK_SETTING_ON;
            } else {
                mAELockSettingValue =
                    settings.getInt(SAVE_DATA_KEY_AE_LOCK_SETTING ,DEFAULT_VALUE_AE_LOCK_SETTING_ON);
            }
        } else {
            mAELockSettingValue = LOCK_SETTING_UNSUPPORTED;
        }

        if(isAutoWhiteBalanceLockSupported){
            if(AppSetting.isDemonstration()){
                mAWBLockSettingValue = LOCK_SETTING_ON;
            } else {
                mAWBLockSettingValue =
                    settings.getInt(SAVE_DATA_KEY_AWB_LOCK_SETTING ,DEFAULT_VALUE_AWB_LOCK_SETTING_ON);
            }
        } else {
            mAWBLockSettingValue = LOCK_SETTING_UNSUPPORTED;
        }

        mSaveInImagesValue =
            settings.getInt(SAVE_DATA_KEY_SAVE_IN_IMAGES   ,DEFAULT_VALUE_SAVE_IMAGES_OFF);
        mFixCurImageValue  =
            settings.getInt(SAVE_DATA_KEY_FIX_CUR_IMAGE_SETTING          ,FIX_CURRENT_IMAGE_ON);
        mABImageFrameValue =
            settings.getInt(SAVE_DATA_KEY_ALPHA_BLEND_IMAGE_FRAME_SETTING,ALPHA_BLEND_IMAGE_FRAME_ON);
        mGLPostViewValue   =
            settings.getInt(SAVE_DATA_KEY_GL_POST_VIEW_SETTING           ,DEFAULT_VALUE_GL_POST_VIEW_SETTING);

    	mCameraSizePos = settings.getInt(SAVE_DATA_KEY_CAMERA_SIZE, mPreviewSizeList.size() - 1);
    	mPictureSizePos = settings.getInt(SAVE_DATA_KEY_PICTURE_SIZE, mPictureSizeList.size() - 1);

    	mUseStillImage = settings.getBoolean(SAVE_DATA_KEY_USE_STILL_IMAGE, false);
    	mUseSensorForAWF = settings.getBoolean(SAVE_DATA_KEY_USE_SENSOR_FOR_AWF, false);
    	mUseSensorForGA = settings.getBoolean(SAVE_DATA_KEY_USE_SENSOR_FOR_GA, false);
    	
    	mProjectionTypePos = settings.getInt(SAVE_DATA_KEY_PROJECTION_TYPE, DEFAULT_VALUE_PROJECTION_TYPE);
    	mRenderMode = settings.getInt(SAVE_DATA_KEY_RENDER_MODE, DEFAULT_VALUE_RENDER_MODE);

        /* default guide type is converted to its spinner position */
        mGuideTypePos =
            settings.getInt(SAVE_DATA_KEY_GUIDE_TYPE ,
                            panoramaParamToGuideTypeSpinnerPos(DEFAULT_VALUE_GUIDE_TYPE));

        // The default angle is the camera's own value when it lies in 20 to 120 degrees. A saved
        // angle still takes priority over it.
        double aovd = calcAngleOfViewDegree(mViewAngleH, mViewAngleV);
        if(aovd < 20.0 || 120.0 < aovd){ // fall back to the default for an implausible camera angle
             aovd = DEFAULT_VALUE_ANGLE_OF_VIEW_DEGREE;
        }
        // The angle is stored as a string because preferences have no double type. parseDouble
        // turns it back into a number.
        mAngleOfViewDegree = Double.parseDouble(settings.getString(SAVE_DATA_KEY_ANGLE_OF_VIEW_DEGREE ,String.valueOf(aovd)));
        mMotionlessThres = settings.getInt(SAVE_DATA_KEY_MOTIONLESS_THRES ,DEFAULT_VALUE_MOTIONLESS_THRES);
        mUseThres        = settings.getInt(SAVE_DATA_KEY_USE_THRES ,DEFAULT_VALUE_USE_THRES);

		mAccuracyMode = settings.getInt(SAVE_DATA_KEY_ACCURACY_MODE ,DEFAULT_VALUE_ACCURACY_MODE);
    }
    
    /**
     * Copies the fields into the dialog widgets. A value that no switch case names leaves the
     * default radio checked, which is Off for save images, fix-current-image, alpha blend and post
     * view. Render mode 1 checks OpenGL and every other value checks the soft radio.
     */
    private void setLayoutValue() {
        if(mAELockSettingValue == LOCK_SETTING_ON){
            mAELockSettingOn.setChecked(true);
        } else {
            mAELockSettingOff.setChecked(true);
        }

        if(mAWBLockSettingValue == LOCK_SETTING_ON){
            mAWBLockSettingOn.setChecked(true);
        } else {
            mAWBLockSettingOff.setChecked(true);
        }

        int check_id = R.id.SaveImagesOffRadioButton;
        switch(mSaveInImagesValue){
            case SAVE_IMAGES_JPEG:
                check_id = R.id.SaveImagesJpegRadioButton;
                break;
            case SAVE_IMAGES_RAW:
                check_id = R.id.SaveImagesRawRadioButton;
                break;
            case SAVE_IMAGES_OFF:
                check_id = R.id.SaveImagesOffRadioButton;
                break;
        }
        mSaveInImages.check(check_id);
        
        int fix_cur_image_check_id = R.id.FixCurrentImageSettingOffRadioButton;
        switch(mFixCurImageValue){
            case FIX_CURRENT_IMAGE_ON:
                fix_cur_image_check_id = R.id.FixCurrentImageSettingOnRadioButton;
                break;
            case FIX_CURRENT_IMAGE_OFF:
                fix_cur_image_check_id = R.id.FixCurrentImageSettingOffRadioButton;
                break;
        }
        mFixCurImageSetting.check(fix_cur_image_check_id);

        int ab_image_frame_check_id = R.id.AlphaBlendImageFrameSettingOffRadioButton;
        switch(mABImageFrameValue){
            case ALPHA_BLEND_IMAGE_FRAME_ON:
                ab_image_frame_check_id = R.id.AlphaBlendImageFrameSettingOnRadioButton;
                break;
            case ALPHA_BLEND_IMAGE_FRAME_OFF:
                ab_image_frame_check_id = R.id.AlphaBlendImageFrameSettingOffRadioButton;
                break;
        }
        mABImageFrameSetting.check(ab_image_frame_check_id);

        int gl_postview_check_id = R.id.OpenGLPostViewSettingOffRadioButton;
        switch(mGLPostViewValue){
           case GL_POST_VIEW_ON:
               gl_postview_check_id = R.id.OpenGLPostViewSettingOnRadioButton;
               break;
           case GL_POST_VIEW_OFF:
               gl_postview_check_id = R.id.OpenGLPostViewSettingOffRadioButton;
               break;
        }
        mGLPostViewSetting.check(gl_postview_check_id);
       	
       	mAccuracyModeSpinner.setSelection(mAccuracyMode);
       	mProjectionTypeSpinner.setSelection(mProjectionTypePos);
        mGuideTypeSpinner.setSelection(mGuideTypePos);
       	if(mRenderMode == 1){
       		mRenderModeRadioGroup.check(R.id.RenderModeOpenGLRadioButton);
       	} else {
       		mRenderModeRadioGroup.check(R.id.RenderModeSoftRadioButton);
       	}
       	
       	// The preview position must be selected and the picture list rebuilt for its aspect before
       	// the picture position is applied, or the position would index the old list. The rebuild
       	// can also move mPictureSizePos to the widest entry when the aspect changed since the last
       	// call.
       	mCameraSizeSpinner.setSelection(mCameraSizePos);
       	
       	resetPictureSizeSpinner(mPreviewSizeList.get(mCameraSizePos));
       	mPictureSizeSpinner.setSelection(mPictureSizePos);

       	mUseStillImageCheckBox.setChecked(mUseStillImage);
       	mUseSensorForAWFCheckBox.setChecked(mUseSensorForAWF);
       	mUseSensorForGACheckBox.setChecked(mUseSensorForGA);
       	// The spinner's enabled state is set explicitly, since setChecked fires the checkbox
       	// listener only when the checked state actually changes.
       	mPictureSizeSpinner.setEnabled(mUseStillImage);
       	
       	mEditText_AngleOfViewDegree.setText(String.valueOf(mAngleOfViewDegree));
       	// Setting progress fires the seek bar listeners, which write the same number to the boxes.
       	// The explicit setText covers a progress equal to the old one, which fires nothing.
       	mSeekBar_MotionlessThres.setProgress(mMotionlessThres);
        mEditText_MotionlessThres.setText(String.valueOf(mMotionlessThres));
       	mSeekBar_UseThres.setProgress(mUseThres);
        mEditText_UseThres.setText(String.valueOf(mUseThres));
    }

    /**
     * Reads every dialog widget into the fields, then writes all of them to preferences in one
     * commit. A radio group with nothing checked matches no case and leaves its field unchanged.
     * In non-demonstration builds, a lock whose radios are disabled is saved as Off, because
     * setLayoutValue checked that radio. getSaveValue turns it back into UNSUPPORTED on the next
     * load.
     */
    private void setSaveValue() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if(!AppSetting.isDemonstration()){
            if(mAELockSettingOn.isChecked()){
                mAELockSettingValue = LOCK_SETTING_ON;
            } else {
                mAELockSettingValue = LOCK_SETTING_OFF;
            }
                
            if(mAWBLockSettingOn.isChecked()){
                mAWBLockSettingValue = LOCK_SETTING_ON;
            } else {
                mAWBLockSettingValue = LOCK_SETTING_OFF;
            }
        }

        // Render mode maps back the way setLayoutValue mapped it: the OpenGL radio gives 1 and the
        // soft radio gives 0.
        int checked_id = mRenderModeRadioGroup.getCheckedRadioButtonId();
        switch(checked_id){
        	case R.id.RenderModeOpenGLRadioButton:
        		mRenderMode = 1;
        		break;
        	case R.id.RenderModeSoftRadioButton:
        		mRenderMode = 0;
        		break;
        }

        switch(mSaveInImages.getCheckedRadioButtonId()){
            case R.id.SaveImagesJpegRadioButton:
                mSaveInImagesValue = SAVE_IMAGES_JPEG;
                break;
            case R.id.SaveImagesRawRadioButton:
                mSaveInImagesValue = SAVE_IMAGES_RAW;
                break;
            case R.id.SaveImagesOffRadioButton:
                mSaveInImagesValue = SAVE_IMAGES_OFF;
                break;
        }
        
        switch(mFixCurImageSetting.getCheckedRadioButtonId()){
        	case R.id.FixCurrentImageSettingOnRadioButton:
        		mFixCurImageValue = FIX_CURRENT_IMAGE_ON;
        		break;
        	case R.id.FixCurrentImageSettingOffRadioButton:
        		mFixCurImageValue = FIX_CURRENT_IMAGE_OFF;
        		break;
        }

        switch(mABImageFrameSetting.getCheckedRadioButtonId()){
        	case R.id.AlphaBlendImageFrameSettingOnRadioButton:
        		mABImageFrameValue = ALPHA_BLEND_IMAGE_FRAME_ON;
        		break;
        	case R.id.AlphaBlendImageFrameSettingOffRadioButton:
        		mABImageFrameValue = ALPHA_BLEND_IMAGE_FRAME_OFF;
        		break;
        }
        
        switch(mGLPostViewSetting.getCheckedRadioButtonId()){
        	case R.id.OpenGLPostViewSettingOnRadioButton:
        		mGLPostViewValue = GL_POST_VIEW_ON;
        		break;
        	case R.id.OpenGLPostViewSettingOffRadioButton:
        		mGLPostViewValue = GL_POST_VIEW_OFF;
        		break;
        }

        // Spinner positions are stored as positions. The guide position is translated into its
        // guide value only in onClick.
        mAccuracyMode = mAccuracyModeSpinner.getSelectedItemPosition();
        mProjectionTypePos = mProjectionTypeSpinner.getSelectedItemPosition();
        mGuideTypePos = mGuideTypeSpinner.getSelectedItemPosition();
        
        // The preview and picture positions index the lists shown in the spinners, which match
        // mPreviewSizeList and the current mPictureSizeList.
        mCameraSizePos = mCameraSizeSpinner.getSelectedItemPosition();
        mPictureSizePos = mPictureSizeSpinner.getSelectedItemPosition();
        mUseStillImage = mUseStillImageCheckBox.isChecked();
        mUseSensorForAWF =  mUseSensorForAWFCheckBox.isChecked();
        mUseSensorForGA  =  mUseSensorForGACheckBox.isChecked();
        
        // The text boxes, not the seek bars, are the source for these three values. Their editor
        // listeners run first, so an empty or out-of-range text is replaced as on an editor action.
        mEditText_AngleOfViewDegree.onEditorAction(EditorInfo.IME_ACTION_DONE);
        mEditText_MotionlessThres.onEditorAction(EditorInfo.IME_ACTION_DONE);
        mEditText_UseThres.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // After the forced editor actions, each box holds text its listener wrote, a plain number
        // that these parses accept.
        mAngleOfViewDegree = Double.parseDouble(mEditText_AngleOfViewDegree.getText().toString());
        mMotionlessThres = Integer.parseInt(mEditText_MotionlessThres.getText().toString());
        mUseThres        = Integer.parseInt(mEditText_UseThres.getText().toString());
        
        editor.putInt(SAVE_DATA_KEY_AE_LOCK_SETTING                 ,mAELockSettingValue);
        editor.putInt(SAVE_DATA_KEY_AWB_LOCK_SETTING                ,mAWBLockSettingValue);
        editor.putInt(SAVE_DATA_KEY_SAVE_IN_IMAGES                  ,mSaveInImagesValue);
        editor.putInt(SAVE_DATA_KEY_FIX_CUR_IMAGE_SETTING           ,mFixCurImageValue);
        editor.putInt(SAVE_DATA_KEY_ALPHA_BLEND_IMAGE_FRAME_SETTING ,mABImageFrameValue);
        editor.putInt(SAVE_DATA_KEY_GL_POST_VIEW_SETTING            ,mGLPostViewValue);
        
        editor.putInt(SAVE_DATA_KEY_CAMERA_SIZE             ,mCameraSizePos);
        editor.putInt(SAVE_DATA_KEY_PICTURE_SIZE            ,mPictureSizePos);
        editor.putBoolean(SAVE_DATA_KEY_USE_STILL_IMAGE     ,mUseStillImage);
        editor.putBoolean(SAVE_DATA_KEY_USE_SENSOR_FOR_AWF  ,mUseSensorForAWF);
        editor.putBoolean(SAVE_DATA_KEY_USE_SENSOR_FOR_GA   ,mUseSensorForGA);
        editor.putInt(SAVE_DATA_KEY_PROJECTION_TYPE         ,mProjectionTypePos);
        editor.putInt(SAVE_DATA_KEY_RENDER_MODE             ,mRenderMode);
        editor.putInt(SAVE_DATA_KEY_GUIDE_TYPE              ,mGuideTypePos);

        editor.putString(SAVE_DATA_KEY_ANGLE_OF_VIEW_DEGREE ,String.valueOf(mAngleOfViewDegree));
        editor.putInt(SAVE_DATA_KEY_MOTIONLESS_THRES        ,mMotionlessThres);
        editor.putInt(SAVE_DATA_KEY_USE_THRES               ,mUseThres);
        editor.putInt(SAVE_DATA_KEY_ACCURACY_MODE           ,mAccuracyMode);
        
        // commit writes synchronously, and the fields already hold the new values, so a start
        // right after OK uses them.
        editor.commit();
    }
    
    /**
     * Orders camera sizes in ascending order by subtracting the two values: by height when built
     * with HEIGHT, and by width for any other string. onCreate uses the width order.
     * Collections.sort is stable, so sizes of equal width keep the camera's order.
     */
    private class CameraSizeComparator implements Comparator {
        String sort_type;

    	public CameraSizeComparator(String mode) {
    		sort_type = new String(mode);
		}
    	
		public int compare(Object arg0, Object arg1) {
			Size size0 = (Size)arg0;
			Size size1 = (Size)arg1;
			
			return (sort_type.equals("HEIGHT")) ? (size0.height - size1.height) : (size0.width - size1.width);
		}
	}

    /**
     * Remembers the chosen file's folder for the next time the list opens, taking the path up to
     * its last slash, so a/b/c.jpg leaves a/b. It then shows the file in the result screen.
     */
    public void onClickFileListDialog(File file) {
        
        String path = file.getPath();
        mFileListDirPath = path.substring(0 ,path.lastIndexOf("/"));
        startPostView(path);
        
    }
    
    public void onCancelFileListDialog() {
        
    }

    public void onClickCancelButtomFileListDialog() {
        
    }
    
    /**
     * Opens the result screen on a saved file in view mode, with post view on, render mode 1
     * (which setLayoutValue treats as OpenGL) and the current wire-frame flag. Unlike onClick, it
     * sends no capture settings.
     */
    private void startPostView(String file_path) {
        Intent intent = new Intent(this, ResultApp.class);
        intent.setAction(Intent.ACTION_VIEW);

        intent.putExtra(INTENT_GL_POST_VIEW_SETTING ,GL_POST_VIEW_ON);
        intent.putExtra(INTENT_FILENAME ,file_path);
        intent.putExtra(INTENT_RENDER_MODE ,1);
        intent.putExtra(INTENT_WIRE_FRAME,mDispWireFrame);
        
        startActivity(intent);
    }

    /**
     * Linear search for the guide value in mGuideTypeArray. The default -1 gives 4, and a value
     * not in the array returns the array length, 5.
     */
    private int panoramaParamToGuideTypeSpinnerPos(int param){
        int pos;
        for(pos = 0; pos < mGuideTypeArray.length; pos++){
            if(param == mGuideTypeArray[pos]) break;
        }
        return pos;
    }

    /**
     * Inverse of the search above by direct indexing, so the position must be 0 to 4.
     */
    private int guideTypeSpinnerPosToPanoramaParam(int pos){
        return mGuideTypeArray[pos];
    }

    /**
     * Timer callback. The repaint is posted to the handler made in onCreate, so the image view is
     * touched only on the UI thread.
     */
    public void onTimeout(){
        mHandler.post(new Runnable(){
                public void run(){
                    repaintInstructionImage();
                }
            });
    }

    /**
     * Shows the next guide frame, wrapping from the fifth back to the first, then restarts the
     * timer with the same interval while the timer still exists. Once onStop has released and
     * nulled it, the cycle ends.
     */
    private void repaintInstructionImage() {
        mInstructionImageIx++;
        if(mInstructionImageIx >= mInstructionImageIdList.length){
            mInstructionImageIx = 0;
        }
        mInstructionImage.setImageResource(mInstructionImageIdList[mInstructionImageIx]);
        if(mPanoramaTimer != null) mPanoramaTimer.start(ANIMATION_INTERVAL);

    }
}
