package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;

import zte.com.cn.camera.R;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.Util;

/**
 *
 * The view which shows the second-level menu of the flash.
 *
 */
public class SecondLevelFlashControlBar extends IndicatorControl implements
        OnClickListener {

    private static final String TAG = "SecondLevelFlashControlBar";

    private IconListPreference mFlashPreference;

    private int mNonIndicatorButtonCount;

    private View mPopupedIndicator;

    private FlashChangedListener mFlashListener;

    private int mIconCount = 0;

    private static int ICON_SPACING = Util.dpToPixel(2);

    int mOrientation = 0;

    int mSelectedIndex = -1;

    private ArrayList<RotateImageView> mRotateImageIcons = new ArrayList<RotateImageView>();

    CharSequence[] mEntryValues;

    public SecondLevelFlashControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {

    }

    public void initialize(Context context, IconListPreference pref) {

        mFlashPreference = pref;
        int[] iconIds = pref.getImageIds();
        mEntryValues = mFlashPreference.getEntryValues();
        // Falls back to the large icons when the preference has no image ids.
        if (iconIds == null) {
            iconIds = pref.getLargeIconIds();
        }
        mIconCount = iconIds.length;
        RotateImageView img;
        CameraLog.v(TAG,"initialize, mIconCount="+mIconCount);
        // The icons of an earlier initialize make way for this preference's.
        removeAllViews();
        mRotateImageIcons.clear();
        // for each setting add an image view and bind the click listener
        for (int i = 0; i < mIconCount; i++) {
            img = new RotateImageView(context);
            img.setImageResource(iconIds[i]);
            img.setBackgroundResource(R.drawable.bg_pressed);
            img.setId(i);
            CameraLog.v(TAG,
                    "initialize, id" + "[" + i + "]" + "=" + iconIds[i]);
            img.setOnClickListener(this);
            addView(img);
            mRotateImageIcons.add(img);

        }
        // Icons made after an earlier setOrientation call take on the stored orientation here.
        if (mOrientation != 0) {
            setOrientation(mOrientation);
        }

    }

    public void onClick(View v) {

        int id = v.getId();
        // The view id was set to the icon's position in initialize, so it indexes the entry
        // values, which must be at least as many as the icons.
        String flashValue = mEntryValues[id].toString();
        CameraLog.v(TAG,"onClick, value =" + flashValue);
        
        // The indicator event is sent before the flash listener runs; both listeners must be set
        // before any click.
        mOnIndicatorEventListener.onIndicatorEvent(1);
        mFlashListener.onFlashChanged(flashValue);
    }

    /**
     * Counts rightward, as onLayout places the icons, from the left edge of child 0 less half the
     * spacing, in whole steps of one icon width plus spacing, and returns -1 with no children or a
     * touch left of that edge. Example: left edge 0, spacing 2, width 48 gives base -1 and step
     * 50, so x = 60 yields 1.
     */
    private int getTouchViewIndex(int x) {
        /**
         * get the view index of the event touched in. left to right, started
         * from zero.
         * */
        int count = getChildCount();
        int index = -1;
        if (count > 0) {
            int firstBase = getChildAt(0).getLeft() - ICON_SPACING / 2;
            if (x >= firstBase) {
                int unitWidth = getChildAt(0).getMeasuredWidth() + ICON_SPACING;
                index = (x - firstBase) / unitWidth;
            }
        }
        return index;

    }
    
    @Override
    public void setOrientation(int orientation){
        mOrientation = orientation;
        for(RotateImageView img : mRotateImageIcons){
            img.setOrientation(orientation);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isEnabled()){
            int event_action = event.getAction();
            int index = getTouchViewIndex((int)event.getX());
            // touches outside every icon have no view to press
            if (index < 0 || index >= mRotateImageIcons.size()) {
                return false;
            }
            if(event_action==MotionEvent.ACTION_DOWN){
                mRotateImageIcons.get(index).setPressed(true);
            }else if(event_action==MotionEvent.ACTION_CANCEL||event_action==MotionEvent.ACTION_UP){
                mRotateImageIcons.get(index).setPressed(false);
            }  
        }
        
        // Only the pressed state changes here; the event is never consumed.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mIconCount == 0) {
            return;
        }
        int height = b - t;
        RotateImageView child = mRotateImageIcons.get(0);
        int width = child.getMeasuredWidth();

        int x = getPaddingLeft();
        int view_width = width + ICON_SPACING;

        // Every icon takes the first icon's width and the full height, laid left to right.
        for (RotateImageView img : mRotateImageIcons) {
            img.layout(x, 0, x + width, height);
            x += view_width;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setFlashChangedListener(FlashChangedListener listener) {
        mFlashListener = listener;
    }

    public interface FlashChangedListener {
        public abstract void onFlashChanged(String value);
    }

}
