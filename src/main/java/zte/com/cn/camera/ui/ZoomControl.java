package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import zte.com.cn.camera.R;

/**
 * Base of the zoom bars: it makes the zoom-in and zoom-out icons, the bar and its slider, which
 * the subclass lays out, and turns a drag into a zoom index for the screen's listener.
 */
public abstract class ZoomControl extends RelativeLayout implements Rotatable {
    /**
     * What the screen hears from the bar.
     */
    public interface OnZoomChangedListener {
        /**
         * The user dragged to this zoom index (0..max).
         */
        void onZoomValueChanged(int index);
    }

    protected ImageView mZoomIn;
    protected ImageView mBar;
    protected ImageView mZoomSlider;
    protected ImageView mZoomOut;
    protected float[] mZoomRatios;
    protected int mZoomIndex;
    // The largest zoom index; 0 when the camera has no zoom steps.
    protected int mZoomMax;
    private OnZoomChangedListener mListener;

    public ZoomControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mZoomIn = addImageView(context, R.drawable.zte_zoom_add);
        mBar = addImageView(context, R.drawable.vertical_zoom_slider_bar);
        mBar.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added after the bar, so it is drawn over it.
        mZoomSlider = addImageView(context, R.drawable.zoom_slider);
        mZoomOut = addImageView(context, R.drawable.zte_zoom_minus);
    }

    private ImageView addImageView(Context context, int iconId) {
        ImageView image = new ImageView(context);
        image.setImageResource(iconId);
        addView(image);
        return image;
    }

    public void setOnZoomChangeListener(OnZoomChangedListener listener) {
        mListener = listener;
    }

    public void setZoomMax(int zoomMax) {
        mZoomMax = zoomMax;
    }

    /**
     * The ratio of each zoom index, 1.0 for index 0.
     */
    public abstract void setZoomRatios(float[] zoomRatios);

    /**
     * Shows the ratio of the current zoom index.
     */
    public abstract void updateZoomRatioText();

    public void setZoomIndex(int index) {
        mZoomIndex = index;
    }

    /**
     * The icons look the same in every orientation.
     */
    public void setOrientation(int orientation) {
    }

    /**
     * The zoom is set at each step of the drag, so nothing is left to do when it ends.
     */
    protected void closeZoomControl() {
    }

    /**
     * fraction is where the slider stands on the bar: 0 at the zoom-out end, 1 at the zoom-in end.
     */
    protected void performZoom(double fraction) {
        int index = (int) Math.round(fraction * mZoomMax);
        if (index != mZoomIndex) {
            mZoomIndex = index;
            updateZoomRatioText();
            mListener.onZoomValueChanged(index);
        }
    }
}
