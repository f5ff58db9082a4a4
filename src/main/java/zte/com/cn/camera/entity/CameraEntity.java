/*
 * Stores camera orientation, preview margins, camera id, ratio value and preview width and height
 * in static fields, so the whole process shares one copy, read and written through static
 * accessors. Setters store values unchecked, and each int reads zero until it is set.
 */
package zte.com.cn.camera.entity;

public class CameraEntity {
	/**
	 * Static fields belong to this class alone, so subclasses such as CameraExtEntity and
	 * CameraParamEntity read and change this same storage, not copies of it.
	 */
	private static int mOrientation;
	private static int mPreviewMarginLeft;
	private static int mPreviewMarginTop;
	private static int mCameraId;
	private static int mRatioValue;
	private static int mPreviewWidth; 
	private static int mPreviewHeight; 

	public static int getmOrientation() {
		return mOrientation;
	}

	public static void setmOrientation(int mOrientation) {
		CameraEntity.mOrientation = mOrientation;
	}

	public static int getmPreviewMarginLeft() {
		return mPreviewMarginLeft;
	}

	public static void setmPreviewMarginLeft(int mPreviewMarginLeft) {
		CameraEntity.mPreviewMarginLeft = mPreviewMarginLeft;
	}

	public static int getmPreviewMarginTop() {
		return mPreviewMarginTop;
	}

	public static void setmPreviewMarginTop(int mPreviewMarginTop) {
		CameraEntity.mPreviewMarginTop = mPreviewMarginTop;
	}

	public static int getCameraId() {
		return mCameraId;
	}

	public static void setCameraId(int mCameraId) {
		CameraEntity.mCameraId = mCameraId;
	}

	public static int getmRatioValue() {
		return mRatioValue;
	}

	public static void setmRatioValue(int mRatioValue) {
		CameraEntity.mRatioValue = mRatioValue;
	}

	public static int getPreviewWidth() {
		return mPreviewWidth;
	}

	public static void setPreviewWidth(int mPreviewWidth) {
		CameraEntity.mPreviewWidth = mPreviewWidth;
	}

	public static int getPreviewHeight() {
		return mPreviewHeight;
	}

	public static void setPreviewHeight(int mPreviewHeight) {
		CameraEntity.mPreviewHeight = mPreviewHeight;
	}
	
}
