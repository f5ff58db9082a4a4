package zte.com.cn.camera.exception;

/**
 * Checked exception that wraps an underlying Throwable as its cause.
 */
public class CameraHardwareException extends Exception {
  public CameraHardwareException(Throwable ex) {
    super(ex);
  }
}
