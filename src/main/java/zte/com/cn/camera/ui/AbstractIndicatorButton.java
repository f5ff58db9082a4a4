package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import zte.com.cn.camera.R;
import zte.com.cn.camera.ui.ext.FilterRotateImageView;

/**
 * A button of an indicator bar that opens its own popup. A tap opens the popup, or closes the
 * top level of it when it is open. The popup is made on first use by initializePopup.
 */
public abstract class AbstractIndicatorButton extends FilterRotateImageView {
    /**
     * Slots of the settings and snap-mode buttons in the bar; -1 when absent.
     */
    private static int sSettingIndex = -1;
    private static int sSnapIndex = -1;

    protected AbstractSettingPopup mPopup;

    public interface IndicatorChangeListener {
        void onShowIndicator(View view, boolean showed);
    }

    public AbstractIndicatorButton(Context context) {
        super(context);
    }

    /**
     * The layout's content description is written under the icon.
     */
    public AbstractIndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getContentDescription() != null) {
            setTitle(getContentDescription().toString());
        }
    }

    protected abstract void initializePopup();

    public abstract void overrideSettings(String... keyvalues);

    public abstract void enableItems(String... keys);

    public abstract boolean isOverridden();

    /**
     * The bar tells where its second-level buttons are; count and the filter slot are not needed
     * here.
     */
    public static void setSecondLevelButtonCountAndIndex(int count, int settingIndex,
            int snapIndex, int filterIndex) {
        sSettingIndex = settingIndex;
        sSnapIndex = snapIndex;
    }

    /**
     * Puts the popup arrows under the centres of the settings and snap-mode buttons: slot i
     * starts at paddingLeft + (viewSize + blankOfTwoView) * i.
     */
    public static void setSecondLevelButtonPaddingAndSize(int paddingLeft, int viewSize,
            int blankOfTwoView) {
        AbstractSettingPopup.mPaddingLeftSetting = paddingLeft
                + (viewSize + blankOfTwoView) * sSettingIndex + viewSize / 2;
        AbstractSettingPopup.mPaddingLeftSnap = paddingLeft
                + (viewSize + blankOfTwoView) * sSnapIndex + viewSize / 2;
    }

    /**
     * Null until the popup is first made.
     */
    public AbstractSettingPopup getPopupWindow() {
        return mPopup;
    }

    public void reloadPreference() {
        if (mPopup != null) {
            mPopup.reloadPreference();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bar hands on touches in its own coordinates, so a release anywhere counts as a tap.
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP && !dismissPopup()) {
            showPopup();
        }
        return true;
    }

    private void showPopup() {
        if (mPopup == null) {
            initializePopup();
        }
        mPopup.clearAnimation();
        mPopup.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.setting_popup_grow_fade_in));
        mPopup.setVisibility(VISIBLE);
        mPopup.showSecondLevelArrows();
    }

    /**
     * Closes the top open level: a third-level popup if one is open, else this popup. Returns
     * false when nothing was open.
     */
    public boolean dismissPopup() {
        if (mPopup == null) {
            return false;
        }
        if (mPopup.dismissThirdLevelPopup()) {
            return true;
        }
        if (mPopup.getVisibility() != VISIBLE) {
            return false;
        }
        mPopup.clearAnimation();
        mPopup.setVisibility(GONE);
        mPopup.dismissSecondLevelArrows();
        return true;
    }

    public void dismissAllPopup() {
        while (dismissPopup()) {
        }
    }
}
