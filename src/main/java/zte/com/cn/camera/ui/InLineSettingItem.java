package zte.com.cn.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zte.com.cn.camera.R;
import zte.com.cn.camera.preference.ListPreference;

/**
 * A row of a settings list that shows one preference and may change it. Its layout has the
 * preference's title in R.id.title.
 */
public abstract class InLineSettingItem extends RelativeLayout implements Rotatable {
    public interface Listener {
        void onSettingChanged();
    }

    private Listener mListener;
    /**
     * Null for the restore row.
     */
    protected ListPreference mPreference;
    /**
     * A value forced by the camera's state; null when the stored value applies.
     */
    protected String mOverrideValue;
    /**
     * Index of the stored value among the entry values; -1 when it is none of them.
     */
    protected int mIndex;

    public InLineSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSettingChangedListener(Listener listener) {
        mListener = listener;
    }

    public void initialize(ListPreference preference) {
        mPreference = preference;
        if (preference != null) {
            mIndex = preference.findIndexOfValue(preference.getValue());
            ((TextView) findViewById(R.id.title)).setText(preference.getTitle());
        }
        updateView();
    }

    protected abstract void updateView();

    /**
     * Stores entry index as the value and tells the listener.
     */
    protected void changeIndex(int index) {
        mIndex = index;
        mPreference.setValueIndex(index);
        updateView();
        if (mListener != null) {
            mListener.onSettingChanged();
        }
    }

    /**
     * The row keeps its layout in every orientation.
     */
    public void setOrientation(int orientation) {
    }
}
