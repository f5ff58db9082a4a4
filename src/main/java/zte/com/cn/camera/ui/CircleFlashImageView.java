/*
 * Shows the icon of the current flash mode held in an IconListPreference and cycles through the
 * modes on touch. initialize must run first, because touches and default selection use the
 * preference and icon array it sets. Each touch release advances the index with wrap-around,
 * stores the new value in the preference, notifies the listener and swaps the icon.
 * overrideSettings can pin a forced value and block touches until it is cleared. A listener must
 * be set before any touch or default selection, since both call it directly.
 */
package zte.com.cn.camera.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import zte.com.cn.camera.preference.IconListPreference;

public class CircleFlashImageView extends RotateImageView implements View.OnClickListener {
    private static final String TAG ="CircleFlashImageView" ;
    private IconListPreference mFlashPreference ;
    private int[] mIconIds ;
    /**
     * Position shared by the preference entries and mIconIds; it is -1 when a value is not found.
     */
    private int index = 0;
    private FlashIconClickedListener mFlashListener ;
    private Context mContext ;
    
    /**
     * Non-null while a forced value is shown and touches are blocked.
     */
    private String overrideValue;
    
    public CircleFlashImageView(Context context) {
        super(context);
        mContext = context ;
    }
    
    public CircleFlashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context ;
    }
    
    /**
     * controller for flash icon image and click switch flash mode function
     * @param flashPref
     */
    public void initialize(Context context , IconListPreference flashPref) {
        mFlashPreference = flashPref ;
        // Image ids are preferred, and icon ids are used only when the preference has no image
        // ids.
        mIconIds = mFlashPreference.getImageIds() ;
        if (mIconIds == null) {
            mIconIds = mFlashPreference.getIconIds() ;
        }
        setFlashIconByValue(mFlashPreference.getValue()) ;
    }

    /**
     * If the preference is null, index keeps its previous value; if the value is not found, the
     * icon stays unchanged.
     */
    public void setFlashIconByValue(String value) {
        if (mFlashPreference != null) {
            index = mFlashPreference.findIndexOfValue(value);
        }
        if (index != -1 && mIconIds != null) {
            setImageResource(mIconIds[index]) ;
        }
    }
    
    /*
     * select the first supported mode of the given default flash modes.
     */
    public void setDefaultFlashIcon(Camera.Parameters parameters, String[] flashModes) {
        String flashMode = null;
        List<String> supportedModes = parameters.getSupportedFlashModes();
        Log.e(TAG, "setDefaultFlashIcon() supportedFlashModes = " + supportedModes);
        if (mFlashPreference != null) {
            for (int i = 0; i < flashModes.length; i++) {
                String flashItem = flashModes[i];
                Log.e(TAG, "setDefaultFlashIcon() mode = " + flashItem);
                if (isSupported(flashItem, supportedModes)) {
                    flashMode = flashItem;
                    break;
                }
            }
            index = mFlashPreference.findIndexOfValue(flashMode);
            Log.e(TAG, "setDefaultFlashIcon() index = " + index);
        }
        if (index != -1 && mIconIds != null) {
            Log.e(TAG, "setDefaultFlashIcon() mIconIds != null");
            mFlashPreference.setValueIndex(index);
            mFlashListener.onFlashValueChanged(mFlashPreference.getValue());
            setImageResource(mIconIds[index]) ;
        }
    }

    /**
     * A null list counts as supporting nothing.
     */
    private boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /**
     * A null value restores the icon of the stored preference value and enables touches again.
     */
    public void overrideSettings(String value) {  
        overrideValue = value;
        if (overrideValue != null) {
            setFlashIconByValue(value) ;
            setEnabled(false);
        } else {
            setFlashIconByValue(mFlashPreference.getValue());
            setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event while overridden or disabled, so the mode cannot change.
        if (overrideValue != null || !isEnabled()) {
            return true;
        }
        
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mIconIds != null) {
                // Wraps around: with three icons the index goes 0, 1, 2 and then back to 0.
                if (index < mIconIds.length - 1) {
                    index ++ ;
                } else {
                    index = 0;
                }
            }
            mFlashPreference.setValueIndex(index);
            mFlashListener.onFlashValueChanged(mFlashPreference.getValue());
            setImageResource(mIconIds[index]) ;
            return false;
        }
        // Returning true for other actions, such as down, keeps the gesture coming to this view so
        // the up event arrives.
        return true;
    }
    
    public void setFlashListener(FlashIconClickedListener flashListener) {
        mFlashListener = flashListener ;
    }
    
    /**
     * Receives the new preference value after each change made by a touch or by default selection.
     */
    public interface FlashIconClickedListener {
        void onFlashValueChanged(String value) ;
    }
}
