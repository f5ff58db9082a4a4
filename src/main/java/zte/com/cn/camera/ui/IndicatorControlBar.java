/*
 * Lays out a single row of camera indicator controls and routes each touch on that row to the
 * control under the finger. initialize chooses which controls join mIndicatorViewsList, and in
 * what order, from the host activity class, the camera facing and flash support, and gives each
 * settings button its preference keys. onLayout spaces the listed views evenly and stores the
 * padding, size and gap that getTouchViewIndex and AbstractIndicatorButton read later. So
 * initialize must run before layout, and layout before touches map correctly. mIndex and mOldIndex
 * remember the last touched slot and the last released second-level button, and these drive popup
 * dismissal.
 */
package zte.com.cn.camera.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import zte.com.cn.camera.R;
import zte.com.cn.camera.adapter.AdapterSingleton;
import zte.com.cn.camera.entity.CameraEntity;
import zte.com.cn.camera.entity.CameraExtEntity;
import zte.com.cn.camera.entity.FastCameraMode;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.ui.ext.SecondLevelSettingButton;
import zte.com.cn.camera.util.Util;

public class IndicatorControlBar extends IndicatorControl implements
		View.OnClickListener, AbstractIndicatorButton.IndicatorChangeListener {
	private static final String TAG = "IndicatorControlBar";

	/**
	 * 25 dp converted to pixels once, when the class loads.
	 */
	public static final int ICON_SPACING = Util.dpToPixel(25);

	private SecondLevelSettingButton mSnapModesIcon;
	private SecondLevelSettingButton mSettingIcon;
	private CircleFlashImageView mFlashModeBar;
	private SecondLevelSettingButton mFiltersIcon;

	/**
	 * Slot of the most recent touch in mIndicatorViewsList, or -1 when no touch has been mapped
	 * since initialize.
	 */
	private int mIndex = -1;
	/**
	 * Slot of the last view that received ACTION_UP and is neither the flash bar nor the camera
	 * picker; -1 until such a release.
	 */
	private int mOldIndex = -1;
	/**
	 * Class string of the hosting context, compared literally below to choose still-camera or
	 * video behavior.
	 */
	private String currentMode;
	/**
	 * Geometry in pixels, set by onLayout and read by the touch mapping.
	 */
	private int blankOfTwoView = 0;
	private int viewSize = 0;
	private int paddingLeft = 0;

	private ArrayList<String> mSettingParamList = new ArrayList<String>();
	/**
	 * Visible indicators from left to right; a view's position here is both its layout slot and
	 * its touch index.
	 */
	private ArrayList<View> mIndicatorViewsList = new ArrayList<View>();
	private ArrayList<String> mSnapParamList = new ArrayList<String>();
	private ArrayList<String> mFilterParamList = new ArrayList<String>();

	public IndicatorControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Looks up the four fixed child controls from the inflated layout; the camera picker comes
	 * from initializeCameraPicker during initialize.
	 */
	@Override
	protected void onFinishInflate() {
		mSettingIcon = (SecondLevelSettingButton) findViewById(R.id.second_level_indicator_bar_icon);
		mFiltersIcon = (SecondLevelSettingButton) findViewById(R.id.filters_indicator_bar_icon);
		mSnapModesIcon = (SecondLevelSettingButton) findViewById(R.id.snap_modes_indicator_bar_icon);
		mFlashModeBar = (CircleFlashImageView) findViewById(R.id.flash_control_circle);
	}

	/**
	 * Rebuilds the indicator row, so it clears the key lists and the view list first.
	 * indexSettingIcon counts views as they are appended, letting each optional icon record its
	 * slot; with a back camera in the Camera activity, flash and a picker, the order is settings
	 * 0, snap modes 1, filters 2, flash 3, picker 4.
	 */
	public void initialize(Context context, PreferenceGroup group,
			boolean flashSupported, String[] flashOverrides) {
		int indexSettingIcon = 0;
		int indexSnapModeIcon = -1;
		int indexFilterIcon = -1;
		if (mSettingParamList != null) {
			mSettingParamList.clear();
		}

		if (mSnapParamList != null) {
			mSnapParamList.clear();
		}
		if (mFilterParamList != null) {
			mFilterParamList.clear();
		}

		// Class.toString prefixes the name with "class ", and the comparisons below include that
		// prefix.
		currentMode = context.getClass().toString();
		setPreferenceGroup(group);
		initializeCameraPicker();
		if (mCameraPicker != null) {
			mCameraPicker.setBackgroundResource(R.drawable.bg_pressed);
		}
		mIndicatorViewsList.clear();
		// The last touch indexed the old list.
		mIndex = -1;
		// The settings icon always takes slot 0; dispatchTouchEvent relies on this when it casts
		// slot 0 to SecondLevelSettingButton.
		mIndicatorViewsList.add(mSettingIcon);
		indexSettingIcon++;
		if ("class zte.com.cn.camera.Camera".equals(currentMode)
				&& CameraEntity.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
			mIndicatorViewsList.add(mSnapModesIcon);
			mSnapModesIcon.setVisibility(View.VISIBLE);
			indexSnapModeIcon = indexSettingIcon;
			indexSettingIcon++;

		} else {
			mSnapModesIcon.setVisibility(View.GONE);
		}

		if ("class zte.com.cn.camera.Camera".equals(currentMode)) {
			mIndicatorViewsList.add(mFiltersIcon);
			indexFilterIcon = indexSettingIcon;
			indexSettingIcon++;

		} else {
			mFiltersIcon.setVisibility(View.GONE);
		}

		if ((flashSupported)
				&& (CameraEntity.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK)) {
			mIndicatorViewsList.add(mFlashModeBar);
			mFlashModeBar.setVisibility(View.VISIBLE);
			indexSettingIcon++;
		} else {
			mFlashModeBar.setVisibility(View.GONE);
		}

		if (mCameraPicker != null) {
			mIndicatorViewsList.add(mCameraPicker);
			indexSettingIcon++;
			// The picker joins the row with clicks off until setCameraPickerEnable turns them on.
			mCameraPicker.setClickEnabled(false);
		}

		// Publishes the total count plus the settings, snap-mode and filter slots, using -1 for
		// any icon left out.
		AbstractIndicatorButton.setSecondLevelButtonCountAndIndex(
				mIndicatorViewsList.size(), 0, indexSnapModeIcon,
				indexFilterIcon);
		// The settings keys depend on still versus video and on camera facing; the front still
		// list drops scene mode, face, image, antibanding and stabilization, and the front video
		// list drops the time-lapse key.
		if ("class zte.com.cn.camera.Camera".equals(currentMode)) {
			if (CameraEntity.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
				mSettingParamList
						.add("pref_camera_scenemode_key");
				mSettingParamList
						.add("pref_camera_compositionline_key");
				mSettingParamList
						.add("pref_camera_shuttertones_key");
				mSettingParamList
						.add("pref_camera_picturesize_key");

				if (AdapterSingleton.getInstance().isSupportFaceMenu(getContext())) {
					mSettingParamList.add("pref_camera_face_key");
				}
				mSettingParamList.add("pref_camera_image_key");
				mSettingParamList
						.add("pref_camera_whitebalance_key");
				mSettingParamList.add("pref_camera_iso_key");

				if (CameraExtEntity.isImageCaptureIntent() == false) {
					mSettingParamList
							.add("pref_camera_review_time_key");
				}
				mSettingParamList
						.add("pref_camera_recordlocation_key");

				if (AdapterSingleton.getInstance().isSupportAntiBanding(getContext())) {
					mSettingParamList
							.add("pref_camera_antibanding_key");
				}

				if (AdapterSingleton.getInstance().isSupportAlgorithmicStabilization()) {
					mSettingParamList
							.add("pref_camera_stabilization_key");
				}

				mSettingIcon.initializeSecondLevelSettingButton(context, group,
						mSettingParamList);
			} else {
				mSettingParamList
						.add("pref_camera_compositionline_key");
				mSettingParamList
						.add("pref_camera_shuttertones_key");
				mSettingParamList
						.add("pref_camera_picturesize_key");
				mSettingParamList
						.add("pref_camera_whitebalance_key");
				mSettingParamList.add("pref_camera_iso_key");
				if (CameraExtEntity.isImageCaptureIntent() == false) {
					mSettingParamList
							.add("pref_camera_review_time_key");
				}
				mSettingParamList
						.add("pref_camera_recordlocation_key");

				mSettingIcon.initializeSecondLevelSettingButton(context, group,
						mSettingParamList);
			}
		} else {
			if (CameraEntity.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
				mSettingParamList.add("pref_video_quality_key");
				mSettingParamList
						.add("pref_video_time_lapse_frame_interval_key");
				mSettingParamList
						.add("pref_camera_whitebalance_key");
				mSettingParamList
						.add("pref_camera_recordlocation_key");
				mSettingParamList
						.add("pref_camera_audioencoder_key");
				mSettingParamList
						.add("pref_camera_videoencoder_key");
				mSettingIcon.initializeSecondLevelSettingButton(context, group,
						mSettingParamList);
			} else {
				mSettingParamList.add("pref_video_quality_key");
				mSettingParamList
						.add("pref_camera_whitebalance_key");
				mSettingParamList
						.add("pref_camera_recordlocation_key");
				mSettingParamList
						.add("pref_camera_audioencoder_key");
				mSettingParamList
						.add("pref_camera_videoencoder_key");
				mSettingIcon.initializeSecondLevelSettingButton(context, group,
						mSettingParamList);
			}
		}
		// -1 means no icon id was found, so the current image is kept.
		int id = getSnapModeIconId();
		if (-1 != id) {
			mSnapModesIcon.setImageResource(id);
		}

		mSettingIcon.setThirdSettingChangedListener(this);
		// The snap and filter buttons are initialized even when left out of the row, so their
		// preference keys are still bound.
		mSnapParamList.add("pref_camera_snapmode_key");
		mSnapModesIcon.initializeSecondLevelSettingButton(context, group,
				mSnapParamList);
		mSnapModesIcon.setThirdSettingChangedListener(this);
		mFilterParamList.add("pref_camera_filters_key");
		mFiltersIcon.initializeSecondLevelSettingButton(context, group,
				mFilterParamList);
		mFiltersIcon.setThirdSettingChangedListener(this);
		mIndicators.add(mSnapModesIcon);
		mIndicators.add(mSettingIcon);
		mIndicators.add(mFiltersIcon);
		requestLayout();
	}

	/**
	 * Handles every touch itself instead of letting children hit-test, mapping only the x
	 * coordinate to a slot. It consumes the event whenever enabled and laid out, even if no slot
	 * matches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (onFilterTouchEventForSecurity(event) && isEnabled()) {
			double touch_x = event.getX();
			int width = getWidth();
			if (width == 0) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Pushes the current geometry to the buttons at the start of each gesture, so
				// their popups line up with the laid-out slots.
				AbstractIndicatorButton.setSecondLevelButtonPaddingAndSize(
						paddingLeft, viewSize, blankOfTwoView);
			}
			mIndex = getTouchViewIndex((int) touch_x, width);

			if (mIndex != -1) {
				View touchView = mIndicatorViewsList.get(mIndex);
				// Moving to a different second-level button closes the settings popups; touching
				// the flash bar or the picker leaves them open.
				if (mIndex != 0
						&& mOldIndex != mIndex
						&& (!(touchView instanceof CameraPicker))
						&& (!(touchView instanceof CircleFlashImageView))) {
					SecondLevelSettingButton settingIcon = (SecondLevelSettingButton) mIndicatorViewsList
							.get(0);
					settingIcon.dismissAllPopup();
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Touching the flash bar closes the popups of the last released second-level
					// button.
					if ((touchView instanceof CircleFlashImageView)
							&& mOldIndex != -1) {
						SecondLevelSettingButton oldButton = (SecondLevelSettingButton) mIndicatorViewsList
								.get(mOldIndex);
						oldButton.dismissAllPopup();
					}
				}
				touchView.dispatchTouchEvent(event);
				// Only second-level buttons become mOldIndex, which the casts of that slot
				// elsewhere rely on.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& (!(touchView instanceof CircleFlashImageView))
						&& (!(touchView instanceof CameraPicker))) {
					mOldIndex = mIndex;
				}
			}
			return true;
		}

		return false;
	}

	// Finds the indicator whose slot, widened by the left padding on each side, contains x.
	private int getTouchViewIndex(int x, int width) {
		// Scanning from the last slot downward means a point inside two widened slots goes to the
		// right-hand one.
		int index = -1;
		int viewCount = mIndicatorViewsList.size();
		if (viewCount != 0 && x <= width) {
			for (int i = viewCount - 1; i >= 0; --i) {
				int startRange = paddingLeft
						+ (blankOfTwoView + viewSize) * i;
				// Example: with padding 10, size 60 and gap 80, slot 1 spans 140..220 and slot 0
				// spans 0..80, so x = 100 maps to -1.
				if ((x >= (startRange - paddingLeft))
						&& (x <= (startRange + viewSize + paddingLeft))) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * After the base reload, refreshes the snap-mode icon from a possibly changed preference.
	 */
	@Override
	public void reloadPreferences() {
		super.reloadPreferences();
		int id = getSnapModeIconId();
		if (-1 != id) {
			mSnapModesIcon.setImageResource(id);
		}

	}

	/**
	 * Only listed views are placed, each as a square as tall as the bar; the child count serves
	 * only for the empty check.
	 */
	@Override
	protected void onLayout(boolean change, int left, int top, int right,
			int bottom) {
		int childCount = getChildCount(); // 获取视图个数
		if (childCount == 0) {
			return;
		}
		paddingLeft = getPaddingLeft();
		int width = right - left;
		int height = bottom - top;

		viewSize = height;
		int viewCount = mIndicatorViewsList.size();
		// Spreads the leftover width evenly between neighbors. For example, width 500, padding 10
		// and four 60 px views give (500-20-240)/3 = 80, so the left edges are 10, 150, 290 and
		// 430, and the last right edge is 490. Integer division drops any remainder, and with one
		// view the old gap stays but is never used.
		if (viewCount > 1) {
			blankOfTwoView = (width - paddingLeft * 2 - viewCount * viewSize)
					/ (viewCount - 1);
		}

		Log.v("IndicatorBarTrace", "IndicatorBar OnLayout, childCount = " + childCount
				+ ",viewCount=" + viewCount);
		if (viewCount != 0) {
			for (int index = 0; index < viewCount; index++) {
				int l = paddingLeft + (blankOfTwoView + viewSize) * index;
				int t = 0;
				int r = l + viewSize;
				int b = viewSize;
				View view = mIndicatorViewsList.get(index);
				view.layout(l, t, r, b);
			}
		}
	}

	/**
	 * Enables or disables the whole row. The snap-mode button stays off for image capture intents,
	 * and both snap mode and the picker stay off while fast-camera mode runs over a securely
	 * locked screen.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mSettingIcon.setEnabled(enabled);
		mFiltersIcon.setEnabled(enabled);
		if (CameraExtEntity.isImageCaptureIntent() == false) {
			mSnapModesIcon.setEnabled(enabled);
		} else {
			mSnapModesIcon.setEnabled(false);
		}
		if (mCameraPicker != null) {
			mCameraPicker.setEnabled(enabled);
		}
		// Runs after the general enable so that it takes precedence over it.
		if (1 == FastCameraMode.getFastSetting()
				&& FastCameraMode.isScreenLocked()
				&& FastCameraMode.isLockSecure()) {
			mSnapModesIcon.setEnabled(false);
			if (mCameraPicker != null) {
				mCameraPicker.setEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onShowIndicator(View view, boolean enabled) {

	}

	public void enableZoom(boolean enable) {

	}

	public void updateSnapModeIcon() {
		int id = getSnapModeIconId();
		mSnapModesIcon.setImageResource(id);
	}

	public void setCameraPickerEnable(boolean isEnable) {
		if (mCameraPicker != null) {
			mCameraPicker.setClickEnabled(isEnable);
		}
	}

	/**
	 * True when any of the three second-level popups exists and is visible.
	 */
	public boolean hasSettingMenuShow() {
		AbstractSettingPopup settingPopup = mSettingIcon.getPopupWindow();
		AbstractSettingPopup filterPopup = mFiltersIcon.getPopupWindow();
		AbstractSettingPopup snapPopup = mSnapModesIcon.getPopupWindow();
		return (settingPopup != null && settingPopup.getVisibility() == View.VISIBLE)
				|| (filterPopup != null && filterPopup.getVisibility() == View.VISIBLE)
				|| (snapPopup != null && snapPopup.getVisibility() == View.VISIBLE);
	}

	/**
	 * Reads the arguments as key, value pairs, so it expects an even count; only the flash mode
	 * key is acted on, and other keys are skipped.
	 */
	@Override
	public void overrideSettings(final String... keyvalues) {
		for (int i = 0; i < keyvalues.length; i += 2) {
			String key = keyvalues[i];
			String value = keyvalues[i + 1];
			if (key.equals("pref_camera_flashmode_key")) {
				mFlashModeBar.overrideSettings(value);
			}
		}
	}

	/**
	 * Closes the popup tied to the last touch: the last released second-level button's popup for
	 * the flash bar, nothing for the picker, and otherwise the touched button's own popup. Returns
	 * what dismissPopup reported, or false when nothing was touched.
	 */
	@Override
	public boolean dismissSettingPopup() {
		boolean isShowingPopup = false;
		if (mIndex != -1) {
			View touchView = mIndicatorViewsList.get(mIndex);
			if ((touchView instanceof CircleFlashImageView)) {
				if (mOldIndex != -1) {
					SecondLevelSettingButton oldButton = (SecondLevelSettingButton) mIndicatorViewsList
							.get(mOldIndex);
					isShowingPopup = oldButton.dismissPopup();
				}
			} else if (!(touchView instanceof CameraPicker)) {
				SecondLevelSettingButton touchButton = (SecondLevelSettingButton) touchView;
				isShowingPopup = touchButton.dismissPopup();
			}
		}
		return isShowingPopup;
	}
}
