/*
 * Lays out one child per adapter item in a single row, each at its measured width, shifted left by
 * a scroll offset. A GestureDetector turns drags into changes of that offset, clamped so neither
 * end shows a gap, and taps into performItemClick on the child under the tap. Binding runs when an
 * adapter is set and whenever it reports a change. Nothing is selected: getSelectedView returns
 * null and setSelection does nothing.
 */
package zte.com.cn.camera.ui.ext;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's items, left to right, that a drag scrolls and a tap clicks. Every item
 * is a child (lists here are short); a data change binds them again.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    // How far the row is scrolled to the left, in pixels.
    private int mScrollX;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindItems();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event is what lets the detector go on to report the
                // scroll or tap of the same gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the distance since the last scroll event, positive when the finger moves
                // left, so it adds straight to the offset.
                scrollRow((int) dx);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                clickItemAt((int) e.getX());
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // The adapter must not be null, since it is registered and bound at once; the offset goes
        // back to 0 so the row starts at its first item.
        mAdapter.registerDataSetObserver(mObserver);
        mScrollX = 0;
        bindItems();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    // Each item view is handed back to the adapter for reuse.
    private void bindItems() {
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            // The child now at position i is offered as the convertView; if the adapter hands back
            // that same view the tree is left alone, otherwise the old view is swapped out at the
            // same index.
            View child = mAdapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                addViewInLayout(child, i, generateDefaultLayoutParams(), true);
            }
        }
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get an unbounded width so each takes its natural width, which onLayout and
        // scrollRow add up; heights follow this view's own spec.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), unspecified, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = -mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    // Keeps the row within its items: no gap before the first or after the last.
    private void scrollRow(int dx) {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        // Example: items totalling 500 px in a 300 px view allow offsets 0 to 200, so at 180 a
        // drag of 50 gives 200. When the items are narrower than the view, the upper bound is
        // negative and the offset stays at 0.
        mScrollX = Math.max(0, Math.min(mScrollX + dx, width - getWidth()));
        requestLayout();
    }

    private void clickItemAt(int x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // getLeft and getRight already include the shift set in onLayout, so the tap's view x
            // is compared directly; a tap past the last item clicks nothing.
            if (x >= child.getLeft() && x < child.getRight()) {
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
