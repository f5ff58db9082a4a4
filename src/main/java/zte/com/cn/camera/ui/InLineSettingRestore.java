package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import zte.com.cn.camera.R;

/**
 * A row that only names an action: "restore defaults" when it has no preference, else the
 * preference's title (the store-path row).
 */
public class InLineSettingRestore extends InLineSettingItem {
    public InLineSettingRestore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateView() {
        if (mPreference == null) {
            ((TextView) findViewById(R.id.title)).setText(R.string.pref_restore_title);
        }
    }
}
