/*
 * Contract for views that take an orientation value.
 */
package zte.com.cn.camera.ui;

public interface Rotatable {
    public void setOrientation(int orientation);
}
