/*
 * Shows a list preference as a seek bar whose progress is the index of the selected entry.
 * onFinishInflate must run before initialize, which sets the range from the entry count and the
 * starting position from the current value. User drags go to changeIndex. updateView moves the bar
 * to the stored index, or to an override value's index when one is set.
 */
package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import zte.com.cn.camera.R;
import zte.com.cn.camera.adapter.AdapterSingleton;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.util.CameraLog;

public class InLineSettingProgress extends InLineSettingItem {
    private final String TAG = "InLineSettingProgress";
    
    private SeekBar mSeekBar;
    private LinearLayout mProgressValueText;
    private ImageView mPrevImage;
    private ImageView mNextImage;
    private TextView mTitle;
    
    public InLineSettingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // setProgress calls from initialize and updateView report fromUser as false, so they
            // never feed back into changeIndex.
            if (fromUser) {
                changeIndex(progress);
            }
        }
    };
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSeekBar = (SeekBar) findViewById(R.id.progress);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mProgressValueText = (LinearLayout) findViewById(R.id.progress_value_text);
        mTitle = (TextView) findViewById(R.id.title);
    }

    @Override
    public void initialize(ListPreference preference) {
        super.initialize(preference);
        mSeekBar.setContentDescription(getResources().getString(
                R.string.accessibility_increment, mPreference.getTitle()));
        // Positions run from 0 to entries - 1, one per entry; three entries give a max of 2.
        int max = mPreference.getEntries().length-1;
        mSeekBar.setMax(max);
        int index = mPreference.findIndexOfValue(mPreference.getValue());
        mSeekBar.setProgress(index);
        CameraLog.e(TAG,"InLineSettingProgress initialize, key = "+ mPreference.getKey()+", value = "+mPreference.getValue());
        
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTitle.getLayoutParams();
   	 
        // Without image value text, the title width is set to wrap its content instead.
        if(AdapterSingleton.getInstance().isSupportImageProgressText()){
        	 mProgressValueText.setVisibility(View.VISIBLE);
        } else {
        	params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
      	    mTitle.setLayoutParams(params);
        }
    }
    
    @Override
    protected void updateView() {
        // An override value takes precedence over the index the user chose.
        if (mOverrideValue == null) {
            mSeekBar.setProgress(mIndex);
        } else {
            int index = mPreference.findIndexOfValue(mOverrideValue);
            mSeekBar.setProgress(index);
        }
    }
    
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Only this item's own text is added and true is returned, so child views are not asked to
        // populate the event.
        onPopulateAccessibilityEvent(event);
        return true;
    }
    
    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // The title and current entry are joined with no separator.
        event.getText().add(mPreference.getTitle() + mPreference.getEntry());
    }
}
