package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid of one row for a horizontal scroll view: it is as wide as its columns, not as its
 * parent, so the strip scrolls.
 */
public class OneRowGridView extends GridView {
    private int mColumns = 1;

    public OneRowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        mColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mColumns * getRequestedColumnWidth() + (mColumns - 1) * getRequestedHorizontalSpacing()
                + getPaddingLeft() + getPaddingRight();
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
