package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import zte.com.cn.camera.R;

/**
 * A row for an off/on setting: entry 0 is off, entry 1 is on.
 */
public class InLineSettingSwitch extends InLineSettingItem {
    private CompoundButton mSwitch;

    private final CompoundButton.OnCheckedChangeListener mCheckedListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            changeIndex(checked ? 1 : 0);
        }
    };

    public InLineSettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSwitch = (CompoundButton) findViewById(R.id.setting_switch);
    }

    @Override
    protected void updateView() {
        // Set without the listener, so showing the stored value does not store it again.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(mIndex == 1);
        mSwitch.setOnCheckedChangeListener(mCheckedListener);
    }
}
