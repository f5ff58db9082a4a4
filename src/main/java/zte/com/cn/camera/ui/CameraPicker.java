package zte.com.cn.camera.ui;

import android.content.Context;
import android.view.MotionEvent;

import zte.com.cn.camera.entity.CameraEntity;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.ui.ext.FilterRotateImageView;

/**
 * The bar's switch between the device's cameras, for the camera id preference, whose entry
 * values are camera ids. It shows the camera in use (CameraEntity.getCameraId()); a tap names
 * the next camera to the listener, which does the switch.
 */
public class CameraPicker extends FilterRotateImageView {
    public interface Listener {
        void onCameraPickerClicked(int cameraId);
    }

    private IconListPreference mPreference;
    private Listener mListener;
    private boolean mClickEnabled;

    public CameraPicker(Context context) {
        super(context);
    }

    public void initialize(IconListPreference preference) {
        mPreference = preference;
        int index = currentIndex();
        setImageResource(preference.getIconIds()[index]);
        setTitle(preference.getEntries()[index].toString());
        setContentDescription(preference.getTitle());
    }

    private int currentIndex() {
        return mPreference.findIndexOfValue(Integer.toString(CameraEntity.getCameraId()));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setClickEnabled(boolean enabled) {
        mClickEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bar hands on touches in its own coordinates, so a release anywhere counts as a tap.
        if (isEnabled() && mClickEnabled && event.getAction() == MotionEvent.ACTION_UP
                && mListener != null) {
            CharSequence[] ids = mPreference.getEntryValues();
            CharSequence next = ids[(currentIndex() + 1) % ids.length];
            mListener.onCameraPickerClicked(Integer.parseInt(next.toString()));
        }
        return true;
    }
}
