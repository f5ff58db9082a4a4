/*
 * Draws a RotateImageView's image, then, for a chosen item, a frame of CHOSEN_COLOR around the
 * whole view, and the title centred along the bottom edge, coloured when chosen and white
 * otherwise. Both constructors set up the one Paint the same way. The setters only store state and
 * invalidate, and onDraw reads all of it on the next draw.
 */
package zte.com.cn.camera.ui.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import zte.com.cn.camera.ui.RotateImageView;
import zte.com.cn.camera.util.Util;

/**
 * An icon with its title written along the bottom; the chosen one is framed and its title
 * coloured.
 */
public class FilterRotateImageView extends RotateImageView {
    private static final int CHOSEN_COLOR = Color.rgb(51, 181, 229);

    /**
     * One Paint serves both the frame and the title, so onDraw sets its colour and style before
     * each use and puts the style back to FILL after the frame.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mTitle;
    private boolean mClicked;

    public FilterRotateImageView(Context context) {
        super(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setShadowLayer(2, 0, 0, Color.BLACK);
        // Mode 3 is not 2, so text starts at 11 dp; Util.dpToPixel rounds density times dp, giving
        // 22 pixels at a density of 2.
        setFontMode(3);
    }

    public FilterRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setShadowLayer(2, 0, 0, Color.BLACK);
        setFontMode(3);
    }

    /**
     * 2 gives the small text that long names (scene modes) need; any other mode the normal size.
     */
    public void setFontMode(int mode) {
        mPaint.setTextSize(Util.dpToPixel(mode == 2 ? 9 : 11));
        invalidate();
    }

    public void setTitle(String title) {
        mTitle = title;
        invalidate();
    }

    public void setClickState(boolean clicked) {
        mClicked = clicked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The title and frame are drawn after super.onDraw has restored the canvas, so they are
        // not turned with the image.
        super.onDraw(canvas);
        if (mClicked) {
            mPaint.setColor(CHOSEN_COLOR);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Util.dpToPixel(2));
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
        if (mTitle != null) {
            mPaint.setColor(mClicked ? CHOSEN_COLOR : Color.WHITE);
            // The baseline sits one descent above the bottom edge, so letters that reach below the
            // line still end inside the view.
            canvas.drawText(mTitle, getWidth() / 2f, getHeight() - mPaint.descent(), mPaint);
        }
    }
}
