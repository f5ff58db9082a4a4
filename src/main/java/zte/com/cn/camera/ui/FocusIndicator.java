/*
 * Callbacks a focus indicator implements to show start, success, failure and clearing.
 */
package zte.com.cn.camera.ui;

public interface FocusIndicator {
   public void showStart();
   public void showSuccess();
   public void showFail();
   public void clear();  
}
