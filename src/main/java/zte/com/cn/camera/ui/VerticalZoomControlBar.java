/*
 * Vertical zoom slider that stacks a ratio label, a zoom-in icon, the bar and a zoom-out icon from
 * top to bottom, and turns finger drags into zoom requests. A touch y coordinate becomes an offset
 * measured upward from the bottom of the slider's travel. Once the finger is far enough from the
 * current slider, that offset as a fraction of the travel goes to performZoom. onSizeChanged must
 * run first, since it caches the height, the icon and slider sizes and the bar length, and touches
 * are refused while the height is 0. mSliderPosition is shared by touch handling, setZoomIndex and
 * onLayout.
 */
package zte.com.cn.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Formatter;

import zte.com.cn.camera.R;
import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.Util;

public class VerticalZoomControlBar extends ZoomControl{
    private static final String TAG = "VerticalZoomControlBar";

    /**
     * Pixels the finger must be from the slider's stored position, in either direction, before a
     * gesture starts changing the zoom.
     */
    private static final int THRESHOLD_FIRST_MOVE = Util.dpToPixel(10);

    private static final int ICON_SPACING = Util.dpToPixel(4); // pixel

    private static final int ZOOM_TEXT_HEIGHT = Util.dpToPixel(20);

    private static final int ZOOM_TEXTVIEW_MARGIN = Util.dpToPixel(5);

    // slider position absolutely inside view
    private int mSliderPosition = 0;

    // real height of the view
    private int mHeight;

    private int mIconHeight;

    private int mSliderHeight;

    // the total length for slider to move. Unit is pixel
    private int mBarLength;

    /**
     * Icon height plus ICON_SPACING; one sits at each end of the bar, so it is subtracted twice
     * from the height to get the bar length.
     */
    private int mTotalIconHeight;

    /**
     * Set once a gesture passes the first-move threshold and reset on each ACTION_DOWN; the zoom
     * only changes while it is true.
     */
    private boolean mStartChanging;

    /**
     * Reused for every ratio label, and emptied before each format call.
     */
    private final StringBuilder mBuilder = new StringBuilder();
    private final Formatter mFormatter = new Formatter(mBuilder);
    private final Object[] mFormatterArgs = new Object[1];


    private TextView mZoomValueTextView;

    private String mZoomText;

    /**
     * Starts in the idle look with the bar and icons nearly transparent, the same alphas restored
     * when a touch ends.
     */
    public VerticalZoomControlBar(Context context, AttributeSet attrs) {
        super(context,attrs);
        mZoomValueTextView = addTextView(context);
        mZoomText = context.getString(R.string.zoom_ratio_text);
        mBar.setAlpha(0.1f);
        mZoomSlider.setAlpha(0.5f);
        mZoomIn.setAlpha(0.1f);
        mZoomOut.setAlpha(0.1f);
        mZoomValueTextView.setAlpha(0.7f);
    }

    protected TextView addTextView(Context context){
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        addView(textView);
        return textView;
    }

    /**
     * Keeps the given array itself; updateZoomRatioText indexes it with mZoomIndex, so it must
     * cover every index in use.
     */
    @Override
    public void setZoomRatios(float[] zoomRatios) {
        mZoomRatios = zoomRatios;
    }



    /**
     * The resource string is used as a format pattern, with the formatted ratio as its only
     * argument.
     */
    @Override
    public void updateZoomRatioText() {
        CameraLog.d(TAG,  "mZoomText="+ mZoomText);
        mZoomValueTextView.setText( String.format(mZoomText, formatZoomRatio(mZoomRatios[mZoomIndex])));
    }

    /**
     * Returns an empty string for a ratio of exactly 1.0, so no value is shown at no zoom;
     * otherwise one decimal and an X suffix, e.g. 2.0 becomes "2.0X".
     */
    private String formatZoomRatio(float value){
        CameraLog.d(TAG, "value="+ value);
        String zoomValueText;
        if (Float.compare(value,1.0f) == 0) {
            zoomValueText = "";
        } else {
            mFormatterArgs[0] = Float.valueOf(value);
            // The formatter appends to the shared builder, so without clearing it each new label
            // would follow the previous ones.
            mBuilder.delete(0, mBuilder.length());
            mFormatter.format("%2.1fX", mFormatterArgs);
            zoomValueText = mFormatter.toString();
        }
        return zoomValueText;
    }

    @Override
    public void setActivated(boolean activated){
        super.setActivated(activated);
    }


    /**
     * Maps a touch y, which grows downward, to the slider offset above the bottom of its travel,
     * clamped to 0..mBarLength - mSliderHeight. With height 400, total icon height 40 and slider
     * height 20, y = 300 gives 400 - 40 - 10 - 300 = 50.
     */
    private int getSliderPosition(int pos) {
        pos = mHeight - mTotalIconHeight - mSliderHeight / 2 - pos;
        if (pos < 0) {
            pos = 0;
        }
        if (pos > mBarLength - mSliderHeight) {
            pos = mBarLength - mSliderHeight;
        }
        return pos;
    }

    /**
     * Same mapping as getSliderPosition but unclamped, so the first-move check measures the
     * finger's real distance even beyond the bar ends.
     */
    private int getRelativePosition(int pos) {
        // only for calculate absolute position of slider
        // so we don't have to do boundry protect here
        pos = mHeight - mTotalIconHeight - mSliderHeight / 2 - pos;
        return pos;
    }

    /**
     * The bar length is the height minus the label and an icon plus spacing at each end, the same
     * span mBar gets in onLayout. Children's measured heights are read here and are 0 if they have
     * not been measured.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        mHeight = h;
        CameraLog.v(TAG,  "onSizeChanged, w=" + w + ", h="
                + h + ", oldW=" + oldW + ", oldH=" + oldH);
        mIconHeight = mZoomIn.getMeasuredHeight();
        mTotalIconHeight = mIconHeight + ICON_SPACING;

        mSliderHeight = mZoomSlider.getMeasuredHeight();
        mBarLength = mHeight - mTotalIconHeight * 2 - ZOOM_TEXT_HEIGHT;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();

        boolean handle = true;
        // Disabled, or not yet sized by onSizeChanged; returning false leaves the event
        // unconsumed.
        if (!isEnabled() || mHeight == 0) {
            return false;
        }

        switch (action) {
            // Down brightens the control and re-arms the threshold, then falls through to the
            // position logic below, as ACTION_MOVE does.
            case MotionEvent.ACTION_DOWN:
                mBar.setAlpha(1.0f);
                mZoomSlider.setAlpha(1.0f);
                mZoomIn.setAlpha(1.0f);
                mZoomOut.setAlpha(1.0f);
                mZoomValueTextView.setAlpha(0.7f);
                setActivated(true);
                mStartChanging = false;
                break;
            // Ending the gesture restores the idle alphas and returns at once, without moving the
            // slider or requesting layout.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                mBar.setAlpha(0.1f);
                mZoomSlider.setAlpha(0.5f);
                mZoomIn.setAlpha(0.1f);
                mZoomOut.setAlpha(0.1f);
                mZoomValueTextView.setAlpha(0.7f);
                setActivated(false);
                closeZoomControl();
                return handle;
            case MotionEvent.ACTION_MOVE:
                break;
            // Other actions are consumed but ignored.
            default:
                return handle;
        }

        setAlpha(1.0f);
        int sliderPos = getSliderPosition((int)event.getY());
        // check against mSliderPosition which should never be -1
        if (!mStartChanging) {
            // Distance between the stored slider position and the finger; slider at 50 and finger
            // at 30 gives 20, which starts changing if it exceeds THRESHOLD_FIRST_MOVE, so a press
            // far from the slider zooms right away.
            int delta = mSliderPosition - getRelativePosition((int)event.getY());
            CameraLog.d(TAG,"mSliderPosition="+mSliderPosition+",THRESHOLD_FIRST_MOVE="+THRESHOLD_FIRST_MOVE);
            if(delta > THRESHOLD_FIRST_MOVE || delta < -THRESHOLD_FIRST_MOVE){
                mStartChanging = true;
            }
        }
        if (mStartChanging) {
            // Fraction of travel, 0 at the bottom and 1 at the top; with travel 200 and sliderPos
            // 50 this is 0.25.
            performZoom((1.0 * sliderPos) / (mBarLength - mSliderHeight));
            mSliderPosition = sliderPos;
        }

        requestLayout();
        return handle;
    }

    @Override
    public void setOrientation(int orientation){
        super.setOrientation(orientation);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        CameraLog.v(TAG,  "onLayout, left=" + l
                + ", top=" + t + ", right=" + r + ", bottom=" + b);
        // Skips layout until a zoom maximum is known, which also keeps the division by mZoomMax
        // from running with 0.
        if(mZoomMax != 0){
            int halfHeight = mSliderHeight / 2;
            int sliderPosition;
            int width = r - l;
            mZoomValueTextView.layout(ZOOM_TEXTVIEW_MARGIN,0, width,ZOOM_TEXT_HEIGHT);
            mBar.layout(0, ZOOM_TEXT_HEIGHT + mTotalIconHeight, width, mHeight - mTotalIconHeight);
            if (mSliderPosition != -1) {
                sliderPosition = mSliderPosition;
            } else {
                // Integer share of the travel, e.g. travel 200, index 3 and maximum 10 gives 60.
                sliderPosition = (mBarLength - mSliderHeight) * mZoomIndex / mZoomMax;
            }
            mZoomIn.layout(0, ZOOM_TEXT_HEIGHT,width, mIconHeight + ZOOM_TEXT_HEIGHT);
            mZoomOut.layout(0, mHeight - mIconHeight, width, mHeight);
            // Turns the offset into the slider's center y from the top; the slider then spans half
            // its height on each side.
            sliderPosition = mBar.getBottom() - halfHeight - sliderPosition;
            mZoomSlider.layout(0 , sliderPosition - halfHeight , width, sliderPosition
                    + halfHeight);
        }

    }

    /**
     * Moves the slider to match an index set from elsewhere, and does nothing while the maximum is
     * 0; the position uses mZoomIndex as it stands after the superclass call.
     */
    @Override
    public void setZoomIndex(int index){
        if(mZoomMax != 0){
            CameraLog.d(TAG, "setZoomIndex: " + index
                    + ", mSliderPosition=" + mSliderPosition + " change to -1");

            super.setZoomIndex(index);
            mSliderPosition = (mBarLength - mSliderHeight) * mZoomIndex / mZoomMax;
            requestLayout();
        }
    }
}
