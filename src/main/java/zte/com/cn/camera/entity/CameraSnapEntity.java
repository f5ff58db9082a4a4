/*
 * Holds one process-wide int, checkSnapId, in a static field that reads zero until set.
 */
package zte.com.cn.camera.entity;

public class CameraSnapEntity {
	private static int checkSnapId;

	public static int getCheckSnapId() {
		return checkSnapId;
	}

	public static void setCheckSnapId(int checkSnapId) {
		CameraSnapEntity.checkSnapId = checkSnapId;
	}

	
}
