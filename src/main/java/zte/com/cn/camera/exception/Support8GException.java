/*
 * Checked exception that either wraps a cause or passes its string to CameraLog.i instead of
 * storing it, so getMessage() returns null.
 */
package zte.com.cn.camera.exception;

import zte.com.cn.camera.util.CameraLog;

public class Support8GException extends Exception {
	public Support8GException(Throwable ex) {
		super(ex);
	}

	private static final String TAG = "Support8GException";

	public Support8GException(String string) {
		CameraLog.i(TAG, string);
	}
}
