/*
 * Holds process-wide UI state for camera settings in static fields: the current setting popup and
 * its third-level and share variants, a tone IndicatorButton, a Handler, flags for dismissal,
 * image-capture intent and image-or-face popup visibility, the current key, an index and the
 * screen size in pixels. It extends CameraEntity, so that class's shared preview accessors are
 * reachable through this one too.
 */
package zte.com.cn.camera.entity;

import android.os.Handler;

import zte.com.cn.camera.ui.AbstractSettingPopup;
import zte.com.cn.camera.ui.IndicatorButton;
import zte.com.cn.camera.ui.SharePopup;
import zte.com.cn.camera.ui.ShareSettingPopup;
import zte.com.cn.camera.ui.ext.ThirdLevelSettingPopup;

public class CameraExtEntity extends CameraEntity {
	private static int mIndex;
	/**
	 * Set to false explicitly, which is also the default for a static boolean; the reference
	 * fields below start null.
	 */
	private static boolean mIsDismiss = false;
	/**
	 * Being static, each object stored here stays reachable until a setter replaces it or sets it
	 * to null.
	 */
	private static Handler mHandler;
	/**
	 * Public as well as wrapped by getmPopup and setmPopup, so direct field writes and setter
	 * calls change the same value; the same holds for mToneButton, mIsImageCaptureIntent,
	 * mCurrentKey and isImageOrFacePopShow.
	 */
	public static AbstractSettingPopup mPopup;
	private static ThirdLevelSettingPopup mThirdImgeOrFacePop;
	public static IndicatorButton mToneButton;
	public static boolean mIsImageCaptureIntent;
	public static String mCurrentKey;
	/**
	 * Shares its name with the method isImageOrFacePopShow(); Java keeps fields and methods in
	 * separate namespaces, so both resolve without clashing.
	 */
	public static boolean isImageOrFacePopShow;
	private static ShareSettingPopup mPop;
	private static SharePopup mSharePopup;
	
	/**
	 * Both read zero until setmScreenWidthPixels and setmScreenHeightPixels run.
	 */
	private static int mScreenWidthPixels;
	private static int mScreenHeightPixels;

	public static boolean isImageOrFacePopShow() {
		return isImageOrFacePopShow;
	}

	public static void setImageOrFacePopShow(boolean isImageOrFacePopShow) {
		CameraExtEntity.isImageOrFacePopShow = isImageOrFacePopShow;
	}
	
	public static AbstractSettingPopup getmPopup() {
		return mPopup;
	}

	public static void setmPopup(AbstractSettingPopup mPopup) {
		CameraExtEntity.mPopup = mPopup;
	}

	public static ThirdLevelSettingPopup getThirdImageOrFacePop() {
		return mThirdImgeOrFacePop;
	}

	public static void setThirdImageOrFacePop(ThirdLevelSettingPopup mThirdImgeOrFacePop) {
		CameraExtEntity.mThirdImgeOrFacePop = mThirdImgeOrFacePop;
	}

	public static IndicatorButton getmToneButton() {
		return mToneButton;
	}

	public static void setmToneButton(IndicatorButton mToneButton) {
		CameraExtEntity.mToneButton = mToneButton;
	}
	
	public static boolean isImageCaptureIntent() {
		return mIsImageCaptureIntent;
	}

	public static void setImageCaptureIntent(boolean mIsImageCaptureIntent) {
		CameraExtEntity.mIsImageCaptureIntent = mIsImageCaptureIntent;
	}
	
	public static String getCurrentKey() {
		return mCurrentKey;
	}

	public static void setCurrentKey(String mCurrentKey) {
		CameraExtEntity.mCurrentKey = mCurrentKey;
	}
	
	public static boolean isDismiss() {
		return mIsDismiss;
	}

	public static void setDismiss(boolean mIsDismiss) {
		CameraExtEntity.mIsDismiss = mIsDismiss;
	}
	
	public static SharePopup getmSharePopup() {
		return mSharePopup;
	}

	public static void setmSharePopup(SharePopup mSharePopup) {
		CameraExtEntity.mSharePopup = mSharePopup;
	}
	
	public static ShareSettingPopup getmPop() {
		return mPop;
	}

	public static void setmPop(ShareSettingPopup mPop) {
		CameraExtEntity.mPop = mPop;
	}
	
	public static int getIndex() {
		return mIndex;
	}

	public static void setIndex(int mIndex) {
		CameraExtEntity.mIndex = mIndex;
	}
	
	public static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		CameraExtEntity.mHandler = mHandler;
	}
	
	public static int getmScreenWidthPixels() {
		return mScreenWidthPixels;
	}

	public static void setmScreenWidthPixels(int mScreenWidthPixels) {
		CameraExtEntity.mScreenWidthPixels = mScreenWidthPixels;
	}
	
	public static int getmScreenHeightPixels() {
		return mScreenHeightPixels;
	}

	public static void setmScreenHeightPixels(int mScreenHeightPixels) {
		CameraExtEntity.mScreenHeightPixels = mScreenHeightPixels;
	}
	
}
