package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zte.com.cn.camera.entity.CameraSnapEntity;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.ui.ext.SecondLevelSettingButton;
import zte.com.cn.camera.ui.ext.SecondLevelSettingsPopup;
import zte.com.cn.camera.util.CameraParameterKeyConstant;

/**
 * Base of the indicator bars: it holds the screen's preferences and hands what the user does in
 * the bar on to the screen's Listener.
 */
public abstract class IndicatorControl extends RelativeLayout implements Rotatable,
        SecondLevelSettingButton.Listener, CameraPicker.Listener, NewIndicatorButton.Listener {
    /**
     * What the screen hears from the bar.
     */
    public interface Listener {
        /**
         * A value was stored in its preference; the screen applies the stored values.
         */
        void onSharedPreferenceChanged();

        /**
         * The user asked for the default settings.
         */
        void onRestorePreferencesClicked();

        /**
         * The user asked for the camera with this id.
         */
        void onCameraPickerClicked(int cameraId);
    }

    /**
     * Events a bar sends besides setting changes (e.g. 1: a flash mode was tapped).
     */
    public interface OnIndicatorEventListener {
        void onIndicatorEvent(int event);
    }

    protected OnIndicatorEventListener mOnIndicatorEventListener;
    protected CameraPicker mCameraPicker;
    protected ArrayList<AbstractIndicatorButton> mIndicators =
            new ArrayList<AbstractIndicatorButton>();
    private PreferenceGroup mPreferenceGroup;
    private Listener mListener;

    public IndicatorControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setOnIndicatorEventListener(OnIndicatorEventListener listener) {
        mOnIndicatorEventListener = listener;
    }

    /**
     * The bar's subclass adds its buttons to mIndicators again after this.
     */
    protected void setPreferenceGroup(PreferenceGroup group) {
        mPreferenceGroup = group;
        dropPopups();
        mIndicators.clear();
        markStoredSnapModeAndFilter();
    }

    /**
     * A popup shows the group and values it was built with; the buttons build new ones on their
     * next tap.
     */
    private void dropPopups() {
        for (AbstractIndicatorButton indicator : mIndicators) {
            indicator.dismissAllPopup();
            if (indicator.mPopup != null) {
                ((ViewGroup) indicator.mPopup.getParent()).removeView(indicator.mPopup);
                indicator.mPopup = null;
            }
        }
    }

    /**
     * Adds the camera picker when the group has the camera id preference (two or more
     * cameras), and removes it when not.
     */
    protected void initializeCameraPicker() {
        ListPreference pref = mPreferenceGroup.findPreference(CameraParameterKeyConstant.KEY_CAMERA_ID);
        if (pref == null) {
            if (mCameraPicker != null) {
                removeView(mCameraPicker);
                mCameraPicker = null;
            }
            return;
        }
        if (mCameraPicker == null) {
            mCameraPicker = new CameraPicker(getContext());
            mCameraPicker.setListener(this);
            addView(mCameraPicker);
        }
        mCameraPicker.initialize((IconListPreference) pref);
    }

    /**
     * Adds one button per entry of the key's preference, in entry order.
     */
    protected void addIndicatorButtons(String key) {
        IconListPreference pref = (IconListPreference) mPreferenceGroup.findPreference(key);
        for (int i = 0; i < pref.getEntryValues().length; i++) {
            NewIndicatorButton button = new NewIndicatorButton(getContext(), pref);
            button.initNewIndicatorButton(i);
            button.setSettingChangedListener(this);
            addView(button);
            mIndicators.add(button);
        }
    }

    /**
     * Shows the stored values again, e.g. after a restore.
     */
    public void reloadPreferences() {
        mPreferenceGroup.reloadValue();
        dropPopups();
        markStoredSnapModeAndFilter();
    }

    /**
     * The snap-mode and filter popups check the row of the stored value.
     */
    private void markStoredSnapModeAndFilter() {
        ListPreference snapMode = mPreferenceGroup.findPreference(CameraParameterKeyConstant.KEY_SNAPMODE);
        if (snapMode != null) {
            CameraSnapEntity.setCheckSnapId(snapMode.findIndexOfValue(snapMode.getValue()));
        }
        ListPreference filter = mPreferenceGroup.findPreference(CameraParameterKeyConstant.KEY_COLOR_EFFECT);
        if (filter != null) {
            SecondLevelSettingsPopup.setCheckId(filter.findIndexOfValue(filter.getValue()));
        }
    }

    /**
     * Key and value pairs of values the camera's state forces.
     */
    public void overrideSettings(String... keyvalues) {
        for (AbstractIndicatorButton indicator : mIndicators) {
            indicator.overrideSettings(keyvalues);
        }
    }

    /**
     * Closes the open popups; false when none was open.
     */
    public boolean dismissSettingPopup() {
        boolean dismissed = false;
        for (AbstractIndicatorButton indicator : mIndicators) {
            dismissed |= indicator.dismissPopup();
        }
        return dismissed;
    }

    /**
     * The icon of the stored snap mode; -1 when the group has no snap modes.
     */
    protected int getSnapModeIconId() {
        IconListPreference pref = (IconListPreference) mPreferenceGroup
                .findPreference(CameraParameterKeyConstant.KEY_SNAPMODE);
        if (pref == null) {
            return -1;
        }
        int index = pref.findIndexOfValue(pref.getValue());
        return index < 0 ? -1 : pref.getIconIds()[index];
    }

    public void setOrientation(int orientation) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Rotatable) {
                ((Rotatable) child).setOrientation(orientation);
            }
        }
    }

    @Override
    public void onThirdSettingChanged(int prefIndex) {
        if (mListener != null) {
            mListener.onSharedPreferenceChanged();
        }
    }

    @Override
    public void onNewSettingChanged() {
        if (mListener != null) {
            mListener.onSharedPreferenceChanged();
        }
    }

    @Override
    public void onRestorePreferencesClicked() {
        if (mListener != null) {
            mListener.onRestorePreferencesClicked();
        }
    }

    @Override
    public void onCameraPickerClicked(int cameraId) {
        if (mListener != null) {
            mListener.onCameraPickerClicked(cameraId);
        }
    }
}
