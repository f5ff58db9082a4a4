/*
 * Keeps fast-mode state in static fields shared across the process: whether fast mode is on, a
 * captured flag, screen-lock and lock-security flags, and an int setting. Each flag starts false
 * and the setting zero, and plain setters overwrite them without checks.
 */
package zte.com.cn.camera.entity;

public class FastCameraMode {
	private static boolean fastMode;
	private static boolean captured;

	private static boolean screenLocked; // lock screen
	private static boolean lockSecure;
	private static int fastSetting;

	public static boolean isFastMode() {
		return fastMode;
	}

	public static void setFastMode(boolean fastMode) {
		FastCameraMode.fastMode = fastMode;
	}

	public static boolean isCaptured() {
		return captured;
	}

	public static void setCaptured(boolean captured) {
		FastCameraMode.captured = captured;
	}

	public static boolean isScreenLocked() {
		return screenLocked;
	}

	public static void setScreenLocked(boolean bLock) {
		screenLocked = bLock;

	}

	public static boolean isLockSecure() {
		return lockSecure;
	}

	public static void setLockSecure(boolean lockSecure) {
		FastCameraMode.lockSecure = lockSecure;
	}

	public static int getFastSetting() {
		return fastSetting;
	}

	public static void setFastSetting(int fastSetting) {
		FastCameraMode.fastSetting = fastSetting;
	}

}
