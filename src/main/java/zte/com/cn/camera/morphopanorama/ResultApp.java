/*
 * Shows a finished panorama either as an interactive OpenGL view or as a scaled bitmap in a
 * horizontal scroll view, and offers share, delete, open and close actions. onCreate reads the
 * intent to choose the mode. An ACTION_VIEW intent resolves a file path and decodes the image into
 * the shared stitcher before the renderer is built, while other intents take the file name and
 * settings from extras. In GL mode, touch drags, pinch scaling, double taps and optionally
 * gyroscope or rotation-vector events move the view through the renderer. The stitcher instance is
 * held by the application object and is released in onStop when the activity finishes. Toggle
 * states are saved to preferences in onPause.
 */
package zte.com.cn.camera.morphopanorama;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.jalravik.app.quickpanorama.MorphoImageStitcher;

import java.io.File;
import java.util.List;

import zte.com.cn.camera.CameraAppImpl;
import zte.com.cn.camera.R;

public class ResultApp extends Activity implements
		GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, View.OnClickListener, View.OnTouchListener,
		SensorEventListener {

	/**
	 * Static and set from the app-name resource in onCreate, so it is null before the first
	 * onCreate runs.
	 */
	private static String LOG_TAG = null;

	/**
	 * Preference file and key for the sensor-driven toggle, read in onCreate and written in
	 * onPause; the wire-frame toggle is saved to a different file.
	 */
	private final static String PREFS_NAME = "mp_result_app_setting";
	private final static String SAVE_DATA_KEY_SENSOR_DRIVEN = "sensor_driven";
	private ResultApp mActivity;
	private Button mShareButton;
	private Button mDeleteButton;
	private Button mCompleteButton;
	private ImageButton mViewChangeButton;
	private ToggleButton mToggleButton_WireFrame;
	private ToggleButton mToggleButton_SensorDriven;
	private HorizontalScrollView mHrizontalView;
	private ImageView mResultView;
	private String mFileName = null;

	private Button mViewButton;

	/**
	 * Together with mRenderingMode, this picks the display mode: isGLPostView needs render mode 1
	 * and GL_POST_VIEW_ON.
	 */
	private int mGLPostView;
	private int mRenderingMode;

	private boolean mDispWireFrame;
	private GestureDetector mGestureDetector;

	private MorphoImageStitcher mMorphoImageStitcher;

	/**
	 * True only on the ACTION_VIEW path, where an existing file was opened; passed to the
	 * renderer's constructor.
	 */
	private boolean isFileSelect;
	/**
	 * Set while more than one pointer is down, so drags are ignored after a pinch until the next
	 * ACTION_DOWN starts a fresh single-finger gesture.
	 */
	private boolean isMoveDisable;

	private GLSurfaceView mGLPanoramaView = null;
	private PanoramaViewRenderer mRenderer = null;

	/**
	 * Last single-pointer touch position, used as the origin of the next drag delta.
	 */
	private float mPreviousX;
	private float mPreviousY;

	/**
	 * Converts SensorEvent timestamps, which are nanoseconds, to seconds.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	/**
	 * 3x3 rotation matrices stored row by row as 9 floats, plus the angle-change output; all three
	 * are allocated on the first rotation-vector event.
	 */
	private float[] mCurRotationMatrix;
	private float[] mRotateValue;
	private float[] mPrevRotationMatrix;
	/**
	 * Scales radians into the same units as touch-drag pixels passed to setAngle, e.g. 0.01 rad
	 * becomes 5.
	 */
	private final int ROTATE_TO_DRAG_FACTOR = 500;
	private long mPrevTime;
	private SensorManager mSensorManager;

	private Sensor mGyroscope = null;
	private Sensor mRotationVector = null;

	/**
	 * When true, the next sensor event only seeds the baseline timestamp or matrix and produces no
	 * rotation.
	 */
	private boolean isFirstSensorInput = true;
	private boolean isUseSensorDriven;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG_TAG = getString(R.string.app_name);
		setContentView(R.layout.result_display);
		setTitle(R.string.TITLE);
		mActivity = this;
		mViewButton = (Button) findViewById(R.id.Button00);
		mViewButton.setOnClickListener(this);

		mShareButton = (Button) findViewById(R.id.Button01);
		mShareButton.setOnClickListener(this);
		mDeleteButton = (Button) findViewById(R.id.Button02);
		mDeleteButton.setOnClickListener(this);
		mCompleteButton = (Button) findViewById(R.id.Button03);
		mCompleteButton.setOnClickListener(this);

		mViewChangeButton = (ImageButton) findViewById(R.id.ImageButton01);
		mViewChangeButton.setBackgroundColor(0);

		mViewChangeButton.setOnClickListener(this);

		mHrizontalView = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView01);
		mHrizontalView.requestDisallowInterceptTouchEvent(true);
		mHrizontalView.setOnTouchListener(this);
		mHrizontalView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mResultView = (ImageView) findViewById(R.id.ImageView01);

		mToggleButton_WireFrame = (ToggleButton) findViewById(R.id.ToggleButton_WireFrame);
		mToggleButton_SensorDriven = (ToggleButton) findViewById(R.id.ToggleButton_SensorDriven);

		// Fetched before the intent is parsed because the ACTION_VIEW branch decodes into this
		// stitcher.
		mMorphoImageStitcher = getMorphoImageStitcher();

		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {

			Uri uri = intent.getData();
			// A VIEW intent without data falls back to the file_name extra; getFilePath returns
			// null for schemes other than file and content.
			if (uri == null) {
				mFileName = intent
						.getStringExtra("file_name");
			} else {
				mFileName = getFilePath(intent.getData());

			}
			mGLPostView = MainApp.GL_POST_VIEW_ON;
			mRenderingMode = 1;
			mGLPostView = intent
					.getIntExtra(
							"post_view_setting",
							MainApp.GL_POST_VIEW_ON);
			mRenderingMode = intent
					.getIntExtra("render_mode",
							1);

			isFileSelect = true;

			mDispWireFrame = intent
					.getBooleanExtra(
							"wire_frame_setting",
							true);
			// Runs before the renderer is built, because mExifOrientation is passed here and its
			// first element later picks the renderer's rotation. On failure the stitcher is
			// finished and an error dialog is shown, but onCreate still goes on building the
			// views.
			decodePostViewData(mMorphoImageStitcher, mFileName, mExifOrientation);

		} else {
			// Defaults here are post view off and render mode 0, so without extras this path shows
			// the bitmap view.
			mGLPostView = intent.getIntExtra(
					"post_view_setting",
					MainApp.GL_POST_VIEW_OFF);
			mFileName = intent
					.getStringExtra("file_name");
			mRenderingMode = intent.getIntExtra(
					"render_mode",
					0);
			isFileSelect = false;

			mDispWireFrame = intent
					.getBooleanExtra(
							"wire_frame_setting",
							true);

		}

		// Loaded before the GL branch so the sensor toggle can start from the saved state.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		isUseSensorDriven = settings.getBoolean(SAVE_DATA_KEY_SENSOR_DRIVEN, false);
		FrameLayout frame_layout = (FrameLayout) findViewById(R.id.FrameLayout01);

		if (isGLPostView()) {
			mGLPanoramaView = new GLSurfaceView(this);
			mRenderer = new PanoramaViewRenderer(mHandler,
					mMorphoImageStitcher, isFileSelect, getPanoramaRotation(mExifOrientation[0]));
			mGLPanoramaView.setRenderer(mRenderer);
			// Frames are drawn only on requestRender, so every touch, scale, toggle and sensor
			// handler asks for a redraw after changing the renderer.
			mGLPanoramaView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			frame_layout.addView(mGLPanoramaView);
			frame_layout.setVisibility(View.VISIBLE);
			mGLPanoramaView.setVisibility(View.VISIBLE);
			mGLPanoramaView.setZOrderMediaOverlay(true);
			mGLPanoramaView.setOnTouchListener(this);
			mGLPanoramaView.setFocusableInTouchMode(true);

			mToggleButton_WireFrame.setVisibility(View.VISIBLE);
			mToggleButton_WireFrame.setChecked(mDispWireFrame);
			mRenderer.setEnabledWireFrame(mDispWireFrame);

			mToggleButton_WireFrame
					.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							mRenderer.setEnabledWireFrame(isChecked);
							mGLPanoramaView.requestRender();
						}
					});
			
			// Turning the toggle on or off resets the first-input flag so the next sensor event
			// reseeds the baseline instead of using a stale timestamp or matrix.
			mToggleButton_SensorDriven
			.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					isUseSensorDriven = isChecked;
					isFirstSensorInput = true;
				}
			});
			
			mSensorManager = (SensorManager) getSystemService(
			    Context.SENSOR_SERVICE);

			// Any listed sensor of the right type causes the default sensor of that type to be
			// stored.
			List<Sensor> sensors = mSensorManager.getSensorList(
			    Sensor.TYPE_ALL);
			for (Sensor sensor: sensors){
			  if(sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			    mGyroscope = mSensorManager.getDefaultSensor(
			        Sensor.TYPE_GYROSCOPE);  
			  }
			  if(sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			    mRotationVector = mSensorManager.getDefaultSensor(
			        Sensor.TYPE_ROTATION_VECTOR);  
			  }
			}
			// With neither sensor present, the toggle is forced off and disabled, whatever the
			// saved preference says.
			if((mGyroscope == null) && (mRotationVector == null)) {
				isUseSensorDriven = false;
				mToggleButton_SensorDriven.setChecked(false);
				mToggleButton_SensorDriven.setEnabled(false);
			} else {
				mToggleButton_SensorDriven.setChecked(isUseSensorDriven);
			}

		} else {
			// Bitmap path: decode a downsampled copy, read the display size, then draw in the
			// current mode, which starts as FULL_VIEW_MODE.
			mHrizontalView.setVisibility(View.VISIBLE);
			mResultView.setVisibility(View.VISIBLE);
			mOrgBitmap = decodeFile(mFileName);

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			mDispWidth = display.getWidth();
			mDispHeight = display.getHeight();

			setDispImage(mDispWidth, mDispHeight);

			mToggleButton_WireFrame.setVisibility(View.GONE);
			mToggleButton_SensorDriven.setVisibility(View.GONE);
		}

		// GestureDetector(this) also registers the activity as its double-tap listener, because
		// the activity implements OnDoubleTapListener.
		mGestureDetector = new GestureDetector(this);
		mScaleGestureDtector = new ScaleGestureDetector(
				getApplicationContext(), mSGListner);
	}

	private String getFilePath(Uri uri) {
		String file_path = null;

		if (uri != null) {
			String uri_str = uri.toString();

			if (uri_str.indexOf("file://") == 0) {
				file_path = uri.getPath();
			} else if (uri_str.indexOf("content://") == 0) {
				ContentResolver cr = getContentResolver();
				Cursor c = cr.query(uri, null, null, null, null);
				if (c != null) {
					if (c.moveToFirst() && c.getColumnIndex("_data") >= 0) {
						file_path = c.getString(c.getColumnIndex("_data"));
					}
					c.close();
				}
			}
		}

		return file_path;
	}

	/**
	 * Reuses the stitcher stored in the application unless MorphoImageStitcher.isFinished()
	 * reports true, in which case it creates a new one and stores it there for later callers.
	 */
	private MorphoImageStitcher getMorphoImageStitcher() {
		MorphoImageStitcher image_stitcher;
		CameraAppImpl app = (CameraAppImpl) getApplication();

		if (MorphoImageStitcher.isFinished() == true) {
			image_stitcher = new MorphoImageStitcher();
			app.setMorphoImageStitcher(image_stitcher);
		} else {
			image_stitcher = app.getMorphoImageStitcher();
		}

		return image_stitcher;

	}

	/**
	 * Reads the JPEG bounds, initializes the stitcher with those sizes and the RGB888 format
	 * string, then decodes the post view. A nonzero result from either step finishes the stitcher
	 * and shows the decode-error dialog, whose OK button finishes the activity.
	 */
	private void decodePostViewData(MorphoImageStitcher image_stitcher,
			String file_path, int[] exif_orientation) {

		int[] width = new int[1], height = new int[1];
		int ret;

		getJpegImageSize(file_path, width, height);
		int buffer_size[] = new int[1];
		MorphoImageStitcher.PanoramaInitParam param = new MorphoImageStitcher.PanoramaInitParam();
		param.mode = 1;
		param.render_mode = 1;
		param.input_width = width[0];
		param.input_height = height[0];
		param.format = getResources().getString(R.string.RGB888);
		ret = image_stitcher.initialize(param, buffer_size);
		if (ret == 0) {
			ret = image_stitcher.decodePostview(file_path, width, height,
					exif_orientation);
		}
		if (ret != 0) {
			image_stitcher.finish();
			showDialog(DIALOG_ID_DECODE_ERROR);
		}

	}

	/**
	 * With inJustDecodeBounds set, only the header is read and no pixels are allocated; the sizes
	 * are returned through the one-element arrays.
	 */
	private static void getJpegImageSize(String filepath, int[] width,
			int[] height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();

		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, opt);
		width[0] = opt.outWidth;
		height[0] = opt.outHeight;
	}

	// Maps an EXIF orientation value to the panorama rotation index.
	private static int getPanoramaRotation(int exif_orientation) {
		// Any other value, such as normal or undefined, gives 0; the result counts clockwise
		// quarter turns: 90 gives 1, 180 gives 2, 270 gives 3.
		int rotation = 0;
		switch (exif_orientation) {
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 2;
			break;

		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 1;
			break;

		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 3;
			break;

		}
		return rotation;
	}
	
	/**
	 * The gyroscope is preferred and only one sensor is registered. In bitmap mode both sensor
	 * fields stay null, so nothing is registered.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mGLPanoramaView != null) {
			mGLPanoramaView.onResume();
		}

		if (mGyroscope != null) {
			mSensorManager.registerListener(this, mGyroscope,
					SensorManager.SENSOR_DELAY_GAME);
		} else if (mRotationVector != null) {
			mSensorManager.registerListener(this, mRotationVector,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Unregisters sensors so no events arrive while paused, then saves both toggle states; the
	 * wire-frame state is saved even in bitmap mode, where its toggle is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mGLPanoramaView != null) {
			mGLPanoramaView.onPause();
		}

		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}

		SharedPreferences settings = getSharedPreferences(
				"morpho_panorama_setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("wire_frame_setting",
				mToggleButton_WireFrame.isChecked());
		editor.commit();

		editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		editor.putBoolean(SAVE_DATA_KEY_SENSOR_DRIVEN,
				mToggleButton_SensorDriven.isChecked());
		editor.commit();
	}

	/**
	 * Only on a real finish, not a configuration or background stop, the stitcher is finished and
	 * the application's reference cleared, so the next getMorphoImageStitcher builds a new one.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (isFinishing() == true) {
			if (!MorphoImageStitcher.isFinished()) {
				CameraAppImpl app = (CameraAppImpl) getApplication();
				if (mMorphoImageStitcher != null) {
					mMorphoImageStitcher.finish();
					app.setMorphoImageStitcher(null);
				}
			}
		}
	}

	/**
	 * Both bitmaps are only created in bitmap mode, so in GL mode they stay null and are skipped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mScaleBitmap != null) {
			mScaleBitmap.recycle();
		}
		if (mOrgBitmap != null) {
			mOrgBitmap.recycle();
		}
	}

	/**
	 * In bitmap mode this does nothing and the scroll view handles touches itself. Otherwise the
	 * gesture detector runs first, and an event it consumes, such as a double tap, stops here.
	 * Every other event also reaches the scale detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogFilter.d(LOG_TAG, "onTouchEvent");
		if (!isGLPostView()) {
			return true;
		}

		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}

		mScaleGestureDtector.onTouchEvent(event);

		// Multi-pointer events only block drags; the action code is not masked, so pointer-index
		// bits would not match the cases below anyway.
		if (event.getPointerCount() > 1) {
			isMoveDisable = true;
		} else {

			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isMoveDisable = false;
				break;
			// Sends a zero delta to the renderer; the stored position is then overwritten with
			// this event's coordinates below.
			case MotionEvent.ACTION_UP:
				mPreviousX = 0.0f;
				mPreviousY = 0.0f;
				mRenderer.setAngle(mPreviousX, mPreviousY);
				mGLPanoramaView.requestRender();
				break;
			case MotionEvent.ACTION_MOVE:
				if (isMoveDisable) {
					break;
				}

				// Delta from the previous event, e.g. previous x 100 and x 130 give setAngle(30,
				// 0). ACTION_DOWN stores the start point, so the first move is measured from it.
				float dx = x - mPreviousX;
				float dy = y - mPreviousY;

				mRenderer.setAngle(dx, dy);
				mGLPanoramaView.requestRender();
			}
			mPreviousX = x;
			mPreviousY = y;
		}
		return true;
	}

	/**
	 * Only logs; returning false leaves the event to the view's own handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		LogFilter.d(LOG_TAG, "onTouch");
		return false;
	}

	public void onClick(View view) {

		if (mShareButton == view) {
			String shareString = "file://" + mFileName;

			Intent intent_share = new Intent(Intent.ACTION_SEND);
			Uri uri = Uri.parse(shareString);
			intent_share.putExtra(Intent.EXTRA_STREAM, uri);
			intent_share.setType("image/jpg");
			startActivity(intent_share);
		} else if (mDeleteButton == view) {
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
					getResources().getString(R.string.DELETE)).setMessage(
					getResources().getString(R.string.FILE_DELETE_TITLE))
					.setPositiveButton(getResources().getString(R.string.DELETE),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Looks up the MediaStore row whose DATA column equals the
									// path and deletes it, then deletes the file and closes the
									// activity. With no matching row, only the file is removed.
									File file = new File(mFileName);

									Cursor cursor = null;
									try {
										ContentResolver cr = getContentResolver();
										cursor = cr.query(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												new String[] { MediaStore.Images.ImageColumns._ID },
												MediaStore.Images.ImageColumns.DATA
														+ " = ?",
												new String[] { file.toString() },
												null);

										if (cursor.getCount() != 0) {
											cursor.moveToFirst();
											Uri uri = ContentUris
													.appendId(
															MediaStore.Images.Media.EXTERNAL_CONTENT_URI
																	.buildUpon(),
															cursor.getLong(cursor
																	.getColumnIndex(MediaStore.Images.Media._ID)))
													.build();

											cr.delete(uri, null, null);
										}
									} finally {
										if (cursor != null) {
											cursor.close();
										}
									}

									file.delete();
									finish();

								}
							}).setNegativeButton(
							getResources().getString(R.string.CANCEL),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			dialog.show();
		} else if (mCompleteButton == view) {
			finish();
		} else if (mViewChangeButton == view) {
			if (isGLPostView()) {
				changeButtonVisiblity();
			} else {
				setDispImageAndModeChange();

			}
		} else if (mViewButton == view) {

			Intent intent_view = new Intent(Intent.ACTION_VIEW);
			// Uses a content URI when MediaStore knows the file, so the viewer receives a media
			// URI.
			Uri uri = getImageUri(mFileName);
			intent_view.setDataAndType(uri, "image/jpeg");
			startActivity(intent_view);
		}
	}

	/**
	 * Starts from a file URI and replaces it with a MediaStore content URI only when exactly one
	 * row matches the path.
	 */
	private Uri getImageUri(String filepath) {

		Uri uri = Uri.fromFile(new File(filepath));

		ContentResolver cr = getContentResolver();

		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns._ID },
				MediaStore.Images.ImageColumns.DATA + " = ?",
				new String[] { filepath }, null);

		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			long id = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
			uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		}

		cursor.close();
		return uri;

	}

	/**
	 * Resets the renderer to its default view; reached only in GL mode because onTouchEvent
	 * returns early otherwise.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		LogFilter.d(LOG_TAG, "onDoubleTap");
		mRenderer.setDefault();
		mGLPanoramaView.requestRender();
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent event) {
		LogFilter.d(LOG_TAG, "onDoubleTapEvent");
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		LogFilter.d(LOG_TAG, "onSingleTapConfirmed");
		return false;
	}

	public boolean onDown(MotionEvent e) {
		LogFilter.d(LOG_TAG, "onDown");
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		LogFilter.d(LOG_TAG, "onFling");
		return false;
	}

	public void onLongPress(MotionEvent e) {
		LogFilter.d(LOG_TAG, "onLongPress");
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		LogFilter.d(LOG_TAG, "onScroll");
		return false;
	}

	public void onShowPress(MotionEvent e) {
		LogFilter.d(LOG_TAG, "onShowPress");
	}

	public boolean onSingleTapUp(MotionEvent e) {
		LogFilter.d(LOG_TAG, "onSingleTapUp");
		return false;
	}

	/**
	 * In GL mode these menu items show or hide the action buttons; in bitmap mode they select
	 * fit-width (FULL_VIEW_MODE) or fit-height (SLIDE_VIEW_MODE).
	 */
	private static final int MENU_ID_FIT_WIDTH = 0;
	private static final int MENU_ID_FIT_HEIGHT = 1;

	private int mDispMode = FULL_VIEW_MODE;
	private static final int FULL_VIEW_MODE = 0;
	private static final int SLIDE_VIEW_MODE = 1;
	/**
	 * Cumulative scale factor from the previous scale callback of the current pinch; reset to 1
	 * when the pinch ends.
	 */
	private float mPreviousScale = 1;

	private ScaleGestureDetector mScaleGestureDtector;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_FIT_WIDTH, 0, getResources().getString(R.string.MENU1));
		menu.add(0, MENU_ID_FIT_HEIGHT, 0, getResources().getString(R.string.MENU2));

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
		case MENU_ID_FIT_WIDTH:
			if (isGLPostView()) {
				setButtonVisibility(View.VISIBLE);
				ret = true;
			} else {
				setDispImageAndModeSelect(FULL_VIEW_MODE);
				ret = true;
			}
			break;

		case MENU_ID_FIT_HEIGHT:
			if (isGLPostView()) {
				setButtonVisibility(View.INVISIBLE);
				ret = true;
			} else {
				setDispImageAndModeSelect(SLIDE_VIEW_MODE);
				ret = true;
			}
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	private Bitmap mScaleBitmap = null;
	private Bitmap mOrgBitmap = null;
	private int mDispWidth;
	private int mDispHeight;

	private final int MAX_DECODE_MEMORY = 0x800000;
	private final int DIALOG_ID_DECODE_ERROR = 0;
	private final int DIALOG_ID_DISP_ERROR = 1;

	/**
	 * One-element array used as an out-parameter for decodePostview; only element 0 is read. On
	 * the non-VIEW path it stays 0, so the rotation is 0.
	 */
	private int[] mExifOrientation = new int[1];

	/**
	 * Created during construction on the UI thread. The renderer posts messages whose arg1 carries
	 * a code, and only the display-error code is acted on, showing a dialog that finishes the
	 * activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case PanoramaViewRenderer.MSG_POSTVIEW_DISP_ERROR:
				showDialog(DIALOG_ID_DISP_ERROR);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the bounds first, then halves a target size until it is under 2,097,152 (2^21) pixels,
	 * and decodes with the resulting sample size.
	 */
	private Bitmap decodeFile(String filepath) {

		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, opt);

		int w, h;
		w = opt.outWidth;
		h = opt.outHeight;

		// Halve the target size until the pixel count drops below the limit.
		while (2097152 <= w * h) {
			w = w >> 1;
			h = h >> 1;
		}

		// Example: 4000x3000 halves to 2000x1500 and then 1000x750, so both ratios are 4 and
		// inSampleSize is 4.
		int scaleW = opt.outWidth / w;
		int scaleH = opt.outHeight / h;
		int scaleMax = Math.max(scaleW, scaleH);

		opt.inSampleSize = scaleMax;
		opt.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(filepath, opt);

		return bitmap;

	}

	/**
	 * Flips between the two modes and redraws with the stored display size.
	 */
	private void setDispImageAndModeChange() {
		if (mDispMode == FULL_VIEW_MODE) {
			mDispMode = SLIDE_VIEW_MODE;
		} else if (mDispMode == SLIDE_VIEW_MODE) {
			mDispMode = FULL_VIEW_MODE;
		}

		setDispImage(mDispWidth, mDispHeight);
	}

	private void setDispImageAndModeSelect(int nextMode) {
		mDispMode = nextMode;
		setDispImage(mDispWidth, mDispHeight);
	}

	private ScaleGestureDetector.SimpleOnScaleGestureListener mSGListner = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		// super.onScale returns false, so the detector keeps measuring from the start of the
		// gesture and the factor is cumulative. Dividing by the previous factor turns it into a
		// per-event step, e.g. 1.2 then 1.5 gives setScale(1.25).
		public boolean onScale(ScaleGestureDetector detector) {
			LogFilter.d(LOG_TAG, "onScale scale:" + detector.getScaleFactor());
			float scale = detector.getScaleFactor();
			mRenderer.setScale(scale / mPreviousScale);
			mGLPanoramaView.requestRender();
			mPreviousScale = scale;

			return super.onScale(detector);
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			LogFilter.d(LOG_TAG, "onScaleBegin scale:"
					+ detector.getScaleFactor());
			return super.onScaleBegin(detector);
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
			LogFilter.d(LOG_TAG,
					"onScaleEnd scale:" + detector.getScaleFactor());
			mPreviousScale = 1;
			super.onScaleEnd(detector);
		}

	};

	/**
	 * Recycles the previous scaled bitmap, then builds a new one from mOrgBitmap for the current
	 * mode; the action buttons are visible only in full mode.
	 */
	private void setDispImage(int disp_width, int disp_height) {

		LogFilter.d(LOG_TAG, "setDispImage: w:" + mOrgBitmap.getWidth()
				+ " h:" + mOrgBitmap.getHeight());

		if (mScaleBitmap != null) {
			mScaleBitmap.recycle();
		}

		if (mDispMode == FULL_VIEW_MODE) {
			Matrix matrix = new Matrix();
			// Fits the width, e.g. an 8000x1000 image on a 480-pixel-wide display gives ratio 0.06
			// and a 480x60 bitmap.
			float ratio = (float) disp_width / mOrgBitmap.getWidth();
			matrix.postScale(ratio, ratio);

			mScaleBitmap = Bitmap.createBitmap(mOrgBitmap, 0, 0,
					mOrgBitmap.getWidth(), mOrgBitmap.getHeight(), matrix, true);

			mResultView.setImageBitmap(mScaleBitmap);

			setButtonVisibility(View.VISIBLE);

		} else if (mDispMode == SLIDE_VIEW_MODE) {
			Matrix matrix = new Matrix();

			// Fits the height but halves the ratio if the width would exceed 4000, e.g. 8000x1000
			// on an 800-pixel height gives 0.8, a width of 6400, then 0.4 and a 3200x400 bitmap.
			float ratio = (float) disp_height / mOrgBitmap.getHeight();

			if (4000 < mOrgBitmap.getWidth() * ratio) {
				ratio = ratio / 2;
				LogFilter.d(LOG_TAG, "ratio/harf");
			}
			LogFilter.d(LOG_TAG, "ratio:" + ratio);
			matrix.postScale(ratio, ratio);

			mScaleBitmap = Bitmap.createBitmap(mOrgBitmap, 0, 0,
					mOrgBitmap.getWidth(), mOrgBitmap.getHeight(), matrix, true);

			mResultView.setImageBitmap(mScaleBitmap);

			setButtonVisibility(View.INVISIBLE);
		}

	}

	private boolean isGLPostView() {
		if ((mRenderingMode == 1)
				&& (mGLPostView == MainApp.GL_POST_VIEW_ON)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Hides all four buttons only when all four are visible; any other mix makes them all visible.
	 */
	private void changeButtonVisiblity() {
		int visiblity = View.VISIBLE;
		if (mShareButton.getVisibility() == View.VISIBLE
				&& mDeleteButton.getVisibility() == View.VISIBLE
				&& mCompleteButton.getVisibility() == View.VISIBLE
				&& mViewButton.getVisibility() == View.VISIBLE) {
			visiblity = View.INVISIBLE;
		}
		setButtonVisibility(visiblity);
	}

	private void setButtonVisibility(int visibility) {
		mShareButton.setVisibility(visibility);
		mDeleteButton.setVisibility(visibility);
		mCompleteButton.setVisibility(visibility);
		mViewButton.setVisibility(visibility);
	}

	/**
	 * Not cancelable, so the only way out is OK, which finishes the activity.
	 */
	public Dialog creteErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ERROR_DIALOG_TITLE);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		return builder.create();
	}

	/**
	 * Maps the two error dialog IDs to their messages; any other ID returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		final String msg;

		switch (id) {
		case DIALOG_ID_DECODE_ERROR:
			msg = getString(R.string.ERROR_DIALOG_MSG_1);
			dialog = creteErrorDialog(msg);
			break;
		case DIALOG_ID_DISP_ERROR:
			msg = getString(R.string.ERROR_DIALOG_MSG_2);
			dialog = creteErrorDialog(msg);
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	  @Override
	  public void onAccuracyChanged(Sensor sensor, int accuracy) {
	  }

	  /**
	   * Acts only when the toggle is on and the renderer reports rendering enabled. Events come
	   * only from the one sensor registered in onResume.
	   */
	  @Override
	  public void onSensorChanged(SensorEvent event) {

			if (isUseSensorDriven
					&& mRenderer.getRenderEnable()) {
				float x_rot;
				float y_rot;
				if (event.sensor == mGyroscope) {
				    if(isFirstSensorInput) {
				      mPrevTime = event.timestamp;
				      isFirstSensorInput = false;
				    } else {
				      // Integrates angular velocity over the elapsed time, e.g. 0.5 rad/s over
				      // 20,000,000 ns gives 0.02 s and 0.5 * 0.02 * 500 = 5; the y axis is
				      // negated.
				      float dT = (event.timestamp - mPrevTime) * NS2S;
				      x_rot = event.values[0] * dT * ROTATE_TO_DRAG_FACTOR;
				      y_rot = -event.values[1] * dT * ROTATE_TO_DRAG_FACTOR;
				      mPrevTime = event.timestamp;
				      mRenderer.setAngle(x_rot, y_rot);
				      mGLPanoramaView.requestRender();
				    }
				  } else if (event.sensor == mRotationVector) {
					  if(isFirstSensorInput) {
						  if(mRotateValue == null) {
							  mRotateValue = new float [3];
						  }
						  if(mPrevRotationMatrix == null) {
							  mPrevRotationMatrix = new float[9];
						  }
						  if(mCurRotationMatrix == null) {
							  mCurRotationMatrix = new float[9];
						  }
						  SensorManager.getRotationMatrixFromVector(
								  mCurRotationMatrix , event.values);
					      System.arraycopy(
					    		  mCurRotationMatrix, 0,
					    		  mPrevRotationMatrix, 0,
					    		  mCurRotationMatrix.length);
					      isFirstSensorInput = false;
						  
					  } else {
						  SensorManager.getRotationMatrixFromVector(
								  mCurRotationMatrix , event.values);
					      // getAngleChange gives the change from the previous matrix to the
					      // current one as azimuth, pitch and roll; pitch and roll are negated and
					      // scaled. The current matrix is then copied into the previous one, so
					      // each event applies only the increment.
					      SensorManager.getAngleChange(
					    		  mRotateValue,
					    		  mCurRotationMatrix, mPrevRotationMatrix);
					      x_rot = -mRotateValue[1] * ROTATE_TO_DRAG_FACTOR;
					      y_rot = -mRotateValue[2] * ROTATE_TO_DRAG_FACTOR;
					      System.arraycopy(
					    		  mCurRotationMatrix, 0,
					    		  mPrevRotationMatrix, 0,
					    		  mCurRotationMatrix.length);
					      mRenderer.setAngle(x_rot, y_rot);
					      mGLPanoramaView.requestRender();
					  }
				  }
			}
	  }
}
