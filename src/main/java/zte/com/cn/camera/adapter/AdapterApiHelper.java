/*
 * Hard-coded capability answers: zoom capture and idle-phone video start report false, while video
 * snapshots and video zoom report true.
 */
package zte.com.cn.camera.adapter;

public class AdapterApiHelper {	

	public static boolean isSupportZoomCapture() {
		return false;
	}

	public static boolean isSupportPhoneStateIdleStartVideoCamera() {
		return false;
	}

	public static boolean isSupportVideoTakePictures() {
		    return true;
	}
	
	public static boolean isSupportVideoZoom() {
	    return true;
	}
}
