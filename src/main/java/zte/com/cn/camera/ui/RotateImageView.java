package zte.com.cn.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image turns against the device orientation, so it stays upright on a
 * screen locked to one orientation.
 */
public class RotateImageView extends ImageView implements Rotatable {
    private int mOrientation;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The device orientation in degrees (0, 90, 180, 270).
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(-mOrientation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
