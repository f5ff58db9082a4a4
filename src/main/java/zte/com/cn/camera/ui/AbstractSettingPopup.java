package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zte.com.cn.camera.R;

/**
 * Root of a settings popup layout: a list (R.id.settingList) with an optional title
 * (R.id.title). Popups are added to the screen's R.id.frame_layout.
 */
public abstract class AbstractSettingPopup extends RelativeLayout implements Rotatable {
    /**
     * x of the arrow under the snap-mode and settings buttons; AbstractIndicatorButton keeps
     * them up to date.
     */
    protected static int mPaddingLeftSnap;
    protected static int mPaddingLeftSetting;

    protected ViewGroup mSettingList;
    protected TextView mTitle;

    public AbstractSettingPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSettingList = (ViewGroup) findViewById(R.id.settingList);
        mTitle = (TextView) findViewById(R.id.title);
    }

    /**
     * Shows the stored values again, e.g. after a restore.
     */
    public abstract void reloadPreference();

    /**
     * The popup keeps its layout in every orientation.
     */
    public void setOrientation(int orientation) {
    }

    public void showSecondLevelArrows() {
    }

    public void dismissSecondLevelArrows() {
    }

    /**
     * Closes an open popup of the level below; false when none was open.
     */
    public boolean dismissThirdLevelPopup() {
        return false;
    }
}
