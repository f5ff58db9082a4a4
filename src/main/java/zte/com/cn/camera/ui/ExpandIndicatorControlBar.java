/*
 * Shows one row of indicator buttons for a single preference key and routes touches across them so
 * a finger can slide from one button to the next. newInitialize must run first: it stores the
 * group and key, records how many children already exist, and adds the buttons, which onLayout
 * then places left to right. dispatchTouchEvent maps the touch x to a child index and cancels the
 * previous child when the index changes. It forwards the event in child coordinates while
 * publishing the index through CameraExtEntity. initIcon and resetIcon restyle the buttons from
 * the IconListPreference found for the key.
 */
package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import zte.com.cn.camera.entity.CameraExtEntity;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.Util;

public class ExpandIndicatorControlBar extends IndicatorControl implements
        View.OnClickListener,AbstractIndicatorButton.IndicatorChangeListener {
    
    private static final String TAG = "ExpandIndicatorControlBar";
    /**
     * Gap in pixels between neighbouring buttons, used both for layout and for mapping a touch x
     * back to a button.
     */
    private static int ICON_SPACING = Util.dpToPixel(25);
    private String mKey;
    /**
     * Counts the children present before the indicator buttons were added; onLayout skips these.
     */
    private int mNonIndicatorButtonCount;
    private PreferenceGroup mPreferenceGroup;
    private int mOrientation = LinearLayout.HORIZONTAL;
    /**
     * Index of the child that last received a touch, or -1 when none has in the current row.
     */
    private int mSelectedIndex = -1;
    private int mTouchIndex;
    

    public ExpandIndicatorControlBar(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        super.setOrientation(orientation);
    }

    @Override
    public void reloadPreferences() {
        mPreferenceGroup.reloadValue();
        resetIcon();
    }

    @Override
    protected void onFinishInflate() {
    }
    
    @Override
    public void onShowIndicator(View view, boolean showed) {

    }

    @Override
    public void onClick(View v) {
        dismissSettingPopup();
        mOnIndicatorEventListener.onIndicatorEvent(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        // Events that the framework's security filter rejects are dropped unhandled.
        if (!onFilterTouchEventForSecurity(evt)) {
            return false;
        }
        int childCount = this.getChildCount();
        boolean handled = false;
        int action = evt.getAction();

        if (this.isEnabled()) {
            double evtX = evt.getX();
            int width = getWidth();
            View touchView = null;
            String entryValue = null;

            if (width == 0) {
                return handled;
            }

            // Only the right edge is clamped; getTouchViewIndex maps an x left of the first button
            // to that button.
            if (evtX > width) {
                evtX = width;
            }

            mTouchIndex = getTouchViewIndex((int)evtX, width);

            // cancel the touch on the previously selected child when moving to another one
            if ((mSelectedIndex != -1) && (mTouchIndex != mSelectedIndex)) {
                View previousView = this.getChildAt(mSelectedIndex);
                evt.setAction(MotionEvent.ACTION_CANCEL);
                dispatchRelativeTouchEvent(previousView, evt);
                evt.setAction(action);
                if (previousView instanceof NewIndicatorButton) {
                    ((NewIndicatorButton) previousView).dismissPopup();
                }
            }
            touchView = this.getChildAt(mTouchIndex);
            // An index past the last child, such as a touch in the spacing beyond the final
            // button, is consumed without reaching any child.
            if (touchView == null) {
                return true;
            }

            if (touchView instanceof NewIndicatorButton) {
                entryValue = ((NewIndicatorButton) touchView).getEntryValue();
            }
            
            // Sliding onto a different child turns the move into ACTION_DOWN so that child starts
            // a fresh gesture.
            if ((mSelectedIndex != mTouchIndex)&&(action == MotionEvent.ACTION_MOVE)) {
                evt.setAction(MotionEvent.ACTION_DOWN);
            }
            // On release over any entry other than "panorama" the icons are reset; a child
            // without an entry leaves them. For the scene mode key, event 8 is also sent.
            if ((action == MotionEvent.ACTION_UP) && (entryValue != null) && (!entryValue.equals("panorama"))){
                initIcon();
                if(mKey.equals("pref_camera_scenemode_key")) {
                    mOnIndicatorEventListener.onIndicatorEvent(8);
                }
            }
            dispatchRelativeTouchEvent(touchView, evt);
            // Set after dispatch so the next event compares against the child that just received
            // this one.
            mSelectedIndex = mTouchIndex;
            handled = true;
        }
        return handled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Called from layout when this view should assign a size and position to
     * each of its children.
     *
     * @param changed This is a new size or position for this view
     * @param l Left position, relative to parent
     * @param t Top position, relative to parent
     * @param r Right position, relative to parent
     * @param b Bottom position, relative to parent
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each button gets the first child's measured width and the full bar height. Buttons step
        // right by that width plus ICON_SPACING, starting from the left padding.
        int childCount = getChildCount();

        if (childCount == 0) {
            return;
        }
        int width = r - l;
        int height = b - t;

        int childWidth = getChildAt(0).getMeasuredWidth();
        int padding = getPaddingLeft();
        Log.e(TAG, "width=" + width);
        Log.e(TAG, "height=" + height);
        Log.e(TAG, "iconWidth=" + childWidth);
        Log.e(TAG, "padding=" + padding);

        int x = padding;
        int y = 0;
        int childSpace = childWidth + ICON_SPACING;
        for (int i = mNonIndicatorButtonCount; i < childCount; i++) {
            View child = getChildAt(i);
            child.layout(x,y, x + childWidth, y + height);
            x += childSpace;
        }
        x = width - childWidth - (padding * 2);
        y = width - childWidth - padding;
    }
    
    public void newInitialize(Context context, PreferenceGroup group, String key) {
        mPreferenceGroup = group;
        mKey = key;
        // The touch of an earlier row indexed its own children.
        mSelectedIndex = -1;
        setPreferenceGroup(group);
        // Taken before addIndicatorButtons, so onLayout places only the buttons added for this
        // key.
        mNonIndicatorButtonCount = getChildCount();
        addIndicatorButtons(key);
        // LinearLayout.HORIZONTAL is 0, so the orientation is re-applied only when it is vertical.
        if(mOrientation != 0){
            setOrientation(mOrientation);
        }
    }

    /**
     * Slots are one button width plus spacing, starting half a spacing left of the first button.
     * With the first button at left 20, width 100 and spacing 50, startXPos is -5, and x = 160
     * gives (160 + 5) / 150 = 1.
     */
    private int getTouchViewIndex(int x, int width) {
        int childCount = 0;
        View firstChild = getChildAt(0);
        int startXPos = firstChild.getLeft() - (ICON_SPACING / 2);
        if (x < firstChild.getLeft()) {
            return indexOfChild(firstChild);
        }

        childCount = getChildCount();
        CameraLog.d("dbg", "count=" + childCount);
        if (childCount == 0) {
            return -1;
        }
        int iconWidth = firstChild.getMeasuredWidth() + ICON_SPACING;
        
        return (x - startXPos) / iconWidth;
    }

    private void dispatchRelativeTouchEvent(View view, MotionEvent evt) {
        // Shifting into the child's coordinates and back afterwards leaves the caller's event as
        // it was.
        evt.offsetLocation(-view.getLeft(), -view.getTop());
        view.dispatchTouchEvent(evt);
        CameraExtEntity.setIndex(mTouchIndex);
        evt.offsetLocation(view.getLeft(), view.getTop());
    }
    
    private void initIcon(){
        // Walks the large icon ids from child 0 and reads the entry title at the same index, so
        // the preference needs at least as many entries as large icons.
        IconListPreference preference  = (IconListPreference) mPreferenceGroup.findPreference(mKey);
        for(int i = 0;i < preference.getLargeIconIds().length;i++) {
            View childView = this.getChildAt(i);
            if (childView instanceof NewIndicatorButton) {
                NewIndicatorButton button = (NewIndicatorButton) childView;
                button.setImageResource(preference.getLargeIconIds()[i]);
                if((preference.getKey()).equals("pref_camera_scenemode_key")) {
                    button.setFontMode(2);
                } else {
                    button.setFontMode(3);
                }
                button.setClickState(false);
                button.setTitle(preference.getEntries()[i].toString());
                button.invalidate();
            }
        }
    }
    
    private void resetIcon(){
        IconListPreference preference  = (IconListPreference) mPreferenceGroup.findPreference(mKey);
        // Unlike initIcon, this method tolerates a key that has no preference in the group.
        if(preference != null){
            for(int i = 0;i < preference.getEntries().length;i++) {
                View childView = this.getChildAt(i);
                if (childView instanceof NewIndicatorButton) {
                    NewIndicatorButton button = (NewIndicatorButton) childView;
                    button.initNewIndicatorButton(i);
                }
            }
        }
    }
}
