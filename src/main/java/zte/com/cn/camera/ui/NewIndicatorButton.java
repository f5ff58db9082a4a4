/*
 * Shows one entry of an IconListPreference as a tappable indicator. initNewIndicatorButton binds
 * the button to one entry and picks its icon set by whether that entry is the preference's current
 * value. A touch-up on an enabled button that is not overridden takes the index held in
 * CameraExtEntity. The "panorama" entry switches mode; any other entry stores that index in the
 * preference, notifies the listener and updates the icon, font mode and title. overrideSettings
 * marks the button overridden, and disables it, when its key is paired with a non-null value.
 */
package zte.com.cn.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import zte.com.cn.camera.entity.CameraExtEntity;
import zte.com.cn.camera.filter.CameraOriginalFilter;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.MenuHelper;

public class NewIndicatorButton extends AbstractIndicatorButton {
    /**
     * Non-null while an override names this button's key; isOverridden reads it, and taps are
     * ignored while it is set.
     */
    private String mOverrideValue;
    /**
     * Null until initNewIndicatorButton runs, so getEntryValue returns null before then.
     */
    private CharSequence mEntryValue;
    /**
     * Called with no null check after a tap stores a new index, so it must be set before such a
     * tap.
     */
    private Listener mListener;
    private IconListPreference mPreference;

    public NewIndicatorButton(Context context, IconListPreference pref) {
        super(context);
        mPreference = pref;
    }
    @Override
    protected void initializePopup() {
    }

    public interface Listener {
        public void onNewSettingChanged();
    }

    /**
     * Set the setting changed listener
     */
    public void setSettingChangedListener(Listener listener) {
        mListener = listener;
    }
    public String getEntryValue(){
    	// The cast assumes the preference's entry values are Strings.
    	return (String)mEntryValue;
    }
     
    /**
     * setImageResource by entry value index
     * 
     * */
    public void initNewIndicatorButton(int index) {
        invalidate(); 
        CharSequence[] entries = mPreference.getEntries();
        int[] iconIds = null;
        // Entry values and icon arrays are indexed in parallel by index, so an index outside them
        // throws.
        mEntryValue = mPreference.getEntryValues()[index];
        CharSequence entry = entries[index];
        // If the bound entry equals the stored value, the normal icon is shown in the clicked
        // state; otherwise the large icon is shown unclicked. For example, index 2 with the value
        // at entry 2 shows getIconIds()[2].
        if(mEntryValue.equals(mPreference.getValue())){
        	iconIds = mPreference.getIconIds();
        	setImageResource(iconIds[index]);
        	setClickState(true);
        }else{
        	iconIds = mPreference.getLargeIconIds();
        	setImageResource(iconIds[index]);
        	setClickState(false);
        }
     }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The index comes from shared CameraExtEntity state, not from the index this button was
        // bound with; a negative value makes a tap do nothing.
        int selectIndex = CameraExtEntity.getIndex();
        String value = getEntryValue();
        // A disabled button returns false, so it does not consume the event.
        if (!isEnabled()) {
            return false;
        }else{
            int iconids[] = null;
            switch (ev.getAction()) {
            case MotionEvent.ACTION_UP: 
                // Only ACTION_UP acts, and only when no override is set and an index is selected.
                if (!isOverridden() && selectIndex >= 0) {
                    if ("panorama".equals(value)) {
                    	// Panorama entry switches to the panorama module
                    	MenuHelper.gotoMode(MenuHelper.MODE_PANORAMA, (Activity) CameraOriginalFilter.mContext);
                    } else {
                    	iconids = mPreference.getIconIds();
                        setImageResource(iconids[selectIndex]);
                        // The value is stored before the listener runs, so the listener sees the
                        // new index.
                        mPreference.setValueIndex(selectIndex);
                        mListener.onNewSettingChanged();
                        // The scene-mode key gets font mode 2; every other key gets 3.
                        if(mPreference.getKey().equals("pref_camera_scenemode_key")){
                        	setFontMode(2);
                        }else{
                        	setFontMode(3);
                        }
                        setClickState(true);
                        CharSequence[] entries = mPreference.getEntries();
                        setTitle(entries[selectIndex].toString());
                        invalidate();
                    }
                }

                return true;

            default:
                break;
            }
        }
        // Every other action on an enabled button is also consumed, so the rest of the gesture
        // keeps arriving here.
        return true;
    } 
    public String getKey(){
		return mPreference.getKey();
	}
	@Override
	public void overrideSettings(String... keyvalues) {
		// Reset first, so a call that does not list this key clears any earlier override.
		// Arguments are key/value pairs, so an odd count throws on the last key.
		mOverrideValue = null;
		for(int i = 0; i < keyvalues.length; i+=2){
			String key = keyvalues[i];
			String value = keyvalues[i+1];
			if(key.equals(getKey())){
				mOverrideValue = value;
				CameraLog.d("lyf", "key: "+key+"-------value: "+value);
				// Enabled only when the matched value is null; for example, (key, null) leaves the
				// button enabled and not overridden.
				setEnabled(value == null);
				break;
			}
		}
		// Runs on every call, whether or not the key matched.
		reloadPreference();
	}
	@Override
	public void enableItems(String... keyvalues) {
	}
	@Override
	public boolean isOverridden() {
		return mOverrideValue != null;
	}	
}
