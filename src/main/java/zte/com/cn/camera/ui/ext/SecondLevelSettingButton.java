/*
 * A camera indicator button that opens a popup listing several preferences from one preference
 * group and passes the popup's setting-changed and restore callbacks on to a registered listener.
 * The preference keys come from the constructor or from initializeSecondLevelSettingButton, and
 * must be set before overrideSettings, enableItems or a snap icon change, because those read the
 * first key. overrideSettings scans key/value pairs, records an override when one of the keys
 * belongs to this button, and builds the popup on first use. When the popup reports a new
 * snap-mode index, the button changes its own icon to the matching preference icon.
 */
package zte.com.cn.camera.ui.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import zte.com.cn.camera.R;
import zte.com.cn.camera.entity.CameraExtEntity;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.ui.AbstractIndicatorButton;

public class SecondLevelSettingButton extends AbstractIndicatorButton implements SecondLevelSettingsPopup.Listener, SecondLevelSettingsPopup.SnapIconChangedListener {

    private final String TAG = SecondLevelSettingButton.class.getSimpleName();
    private PreferenceGroup mPreferenceGroup;
    private String[] mPrefKeys;
    /**
     * A null value means not overridden, and isOverridden reports exactly that.
     */
    private String mOverrideValue;
    private String mTitleText;
    private Listener mListener;
    /**
     * Holds the latest typed popup; the inherited mPopup points to the same view once
     * initializePopup finishes.
     */
    private SecondLevelSettingsPopup popup;

    public SecondLevelSettingButton(Context context, int iconid, PreferenceGroup preferenceGroup, String[] prefKeys) {
        super(context);
        setImageResource(iconid);
        mPreferenceGroup = preferenceGroup;
        mPrefKeys = prefKeys;
    }

    public SecondLevelSettingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThirdSettingChangedListener(Listener listener) {
        mListener = listener;
    }

    public void initializeSecondLevelSettingButton(Context context, PreferenceGroup preferenceGroup, ArrayList<String> settingParamList){
        // The list is copied into an array, so later changes to settingParamList do not reach this
        // button.
        mPrefKeys = settingParamList.toArray(new String[settingParamList.size()]);
        mPreferenceGroup = preferenceGroup;
    }

    public interface Listener {
        public void onThirdSettingChanged(int prefIndex);
        public void onRestorePreferencesClicked();
    }

    public boolean isOverridden() {
        return mOverrideValue != null;
    }

    /**
     * Arguments alternate key, value; an odd count throws at keyvalues[i + 1]. Only the first key
     * that belongs to this button counts. For example, ("k", "on") with "k" in mPrefKeys stores
     * "on" and disables the button. If no key matches, the override is cleared but the enabled
     * state is left as it was.
     */
    public void overrideSettings(final String ... keyvalues) {
        mOverrideValue = null;
        for (int i = 0; i < keyvalues.length; i += 2) {
            String key = keyvalues[i];
            String value = keyvalues[i + 1];
            if(containAKey(mPrefKeys, key)){
                mOverrideValue = value;
                setEnabled(mOverrideValue == null);
                break;
            }
        }
        reloadPreference();

        if (mPopup == null) {
            initializePopup();
        }
    }

    private boolean containAKey(String[] prefKeys, String key){
        boolean isContain = false;
        // Linear scan; a null key throws a NullPointerException on equals.
        for(String prefKey : prefKeys){
            if(key.equals(prefKey)){
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    @Override
    public void enableItems(String... key) {
        if (mPopup == null) {
            initializePopup();
        }
    }

    protected void initializePopup() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup frame = ((ViewGroup) getRootView().findViewById(R.id.frame_layout));
        // The old popup is removed from the frame first, so the frame never holds two popups for
        // this button.
        if (mPopup != null) {
            mPopup.clearAnimation();
            mPopup.setVisibility(GONE);
            frame.removeView(mPopup);
            mPopup = null;
        }
        // The first preference key picks the layout: filters get their own popup layout, and every
        // other key uses the generic one.
        if("pref_camera_filters_key".equals(mPrefKeys[0])){
            popup = (SecondLevelSettingsPopup) inflater.inflate(R.layout.filter_setting_popup, frame, false);
        }else {
            popup = (SecondLevelSettingsPopup) inflater.inflate(R.layout.second_level_setting_popup, frame, false);
        }
        popup.initialize(mPreferenceGroup, mPrefKeys, mTitleText, frame);
        popup.setThirdSettingChangedListener(this);
        popup.setSnapIconChangedListener(this);
        frame.addView(popup);
        mPopup = popup;
        // The settings list is shared through CameraExtEntity: the image and face sliders hide it.
        if (getId() == R.id.second_level_indicator_bar_icon) {
            CameraExtEntity.setmPopup(mPopup);
        }
    }

    @Override
    public void onThirdSettingChanged(int prefIndex) {
        if(mListener != null){
            mListener.onThirdSettingChanged(prefIndex);
        }
    }

    @Override
    public void onRestorePreferencesClicked() {
        if(mListener != null){
            mListener.onRestorePreferencesClicked();
        }
    }

    @Override
    public void onSnapIconChanged(int prefIndex) {
        // Only a button whose first key is snap mode changes its icon; other buttons ignore the
        // callback.
        if("pref_camera_snapmode_key".equals(mPrefKeys[0])){
            int iconid = getSnapModeIconId(prefIndex);
            setImageResource(iconid);
        }
    }

    public int getSnapModeIconId(int prefIndex){

        // Stays -1 when the group has no snap-mode preference. prefIndex must be within that
        // preference's icon array, or the lookup throws.
        int iconid = -1;
        IconListPreference pref = (IconListPreference)mPreferenceGroup.findPreference(
                "pref_camera_snapmode_key");
        if(pref != null){
            iconid =  pref.getIconIds()[prefIndex];
        }
        return iconid;
    }
}
