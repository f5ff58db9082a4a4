/*
 * Single-method callback that reports a view change as an int.
 */
package zte.com.cn.camera.ui.ext;

public interface OnViewChangeListener {
    void onViewChange(int view);
}
