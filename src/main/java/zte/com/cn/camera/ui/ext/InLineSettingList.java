/*
 * Settings row showing a title, the current entry text and a "more" image, which opens a
 * ThirdLevelSettingPopup added to the root view's frame_layout container. Rows for the face and
 * image keys get a grouped popup built from the preference list and keys given to initialize,
 * while any other key gets a popup for its single preference. Popup changes come back through the
 * two listener callbacks and are relayed to one Listener; a single-preference change also closes
 * the popup, a grouped one leaves it open. The rotation is kept in CameraEntity so popups created
 * later start in it.
 */
package zte.com.cn.camera.ui.ext;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import zte.com.cn.camera.Config;
import zte.com.cn.camera.R;
import zte.com.cn.camera.entity.CameraEntity;
import zte.com.cn.camera.entity.CameraExtEntity;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.ui.InLineSettingItem;
import zte.com.cn.camera.util.CameraLog;

public class InLineSettingList extends InLineSettingItem implements ThirdLevelSettingPopup.ThirdPopListener,
        ThirdLevelSettingPopup.ImageOrFaceThirdPopListener{
    private final String TAG = "InLineSettingList";
    private ImageView mImage ;
    private TextView mTitle;
    private TextView mContent;
    private ArrayList<ListPreference> mListItem;
    private String[] mKeys ;
    /**
     * At most one popup per row; null whenever none is attached, and showPopup then inflates a new
     * one.
     */
    private ThirdLevelSettingPopup mThirdPopup;
    private Listener mListener;

    public InLineSettingList(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * The degree goes into CameraEntity as well as any open popup, because initializePopup and
     * showPopup read it from there.
     */
    public void setThirdOrientation(int degree) {
        CameraEntity.setmOrientation(degree);
        if (mThirdPopup != null) {
             mThirdPopup.setOrientation(degree);
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setThirdSettingChangedListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Finds the child views that initialize and updateView write to, so it must run before them;
     * the accent colour follows the theme.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = (ImageView) findViewById(R.id.setting_image);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        if(Config.isThemeZTELight()){
            mContent.setTextColor(Color.rgb(118, 191, 3));
        }else{
            mContent.setTextColor(Color.rgb(51, 181, 229));
        }
    }
    /**
     * Set-up for a grouped row: the list and keys are kept for the popup, the entry text is
     * cleared and the "more" image shown. Only the face and image keys set a title; any other key
     * leaves it unchanged.
     */
    public void initialize(ArrayList<ListPreference> listPreference,String[] keys,String key) {
        mListItem = listPreference;
        mKeys = keys;
        mImage.setVisibility(VISIBLE);
        mContent.setText("");
        if(Config.isThemeZTELight()){
            mImage.setImageResource(R.drawable.zte_setting_more_green);
            mContent.setTextColor(Color.rgb(118, 191, 3));
        }else{
            mImage.setImageResource(R.drawable.zte_setting_more);
            mContent.setTextColor(Color.rgb(51, 181, 229));
        }
        if("pref_camera_face_key".equals(key)){
            mTitle.setText(getContext().getString(R.string.pref_camera_abbr_settings_face));
        }
        if("pref_camera_image_key".equals(key)){
            mTitle.setText(getContext().getString(R.string.pref_camera_abbr_settings_image));
        }
    }

    @Override
    public void initialize(ListPreference preference) {
        super.initialize(preference);
    }

    /**
     * Without an override, mPreference must be an IconListPreference; the current value's entry is
     * shown only if it has image ids, and the "more" image is hidden. With an override, the entry
     * matching the override value is shown.
     */
    @Override
    protected void updateView() {
        if(mOverrideValue==null) {
            IconListPreference pref = (IconListPreference) mPreference;
            int index = pref.findIndexOfValue(pref.getValue());
            int[] imageIds = pref.getImageIds();
            if (imageIds != null) {
                mContent.setText(pref.getEntries()[index]);

            }
            mImage.setVisibility(GONE);
        }else{
            int index = mPreference.findIndexOfValue(mOverrideValue);
            mContent.setText(mPreference.getEntries()[index]);
        }
    }

    /**
     * Fills the event from this row alone and returns true, so child views are not asked to add
     * their text.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        onPopulateAccessibilityEvent(event);
        return true;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // Title and current entry are joined with no separator.
        event.getText().add(String.valueOf(mPreference.getTitle()) + mPreference.getEntry());
    }

    /**
     * Any earlier popup is detached from frame_layout first, so one row never leaves two attached.
     * Layouts are inflated without attaching and added only after the orientation is set; the
     * CameraExtEntity flag is true for a grouped popup and false otherwise.
     */
    private void initializePopup() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup)InLineSettingList.this.getRootView().findViewById(R.id.frame_layout);
        if (mThirdPopup != null) {
            mThirdPopup.clearAnimation();
            mThirdPopup.setVisibility(GONE);
            rootView.removeView(mThirdPopup);
            mThirdPopup = null;
        }
        IconListPreference pref = (IconListPreference) mPreference;
        if ("pref_camera_face_key".equals(pref.getKey())) {
            CameraExtEntity.setImageOrFacePopShow(true);
            mThirdPopup = (ThirdLevelSettingPopup)inflater.inflate(R.layout.third_level_image_popup, rootView, false);
            TextView face = (TextView) mThirdPopup.findViewById(R.id.title);
            if(Config.isThemeZTELight()){
                face.setTextColor(Color.rgb(118, 191, 3));
            }else{
                face.setTextColor(Color.rgb(51, 181, 229));
            }
            face.setText(getContext().getString(R.string.pref_camera_abbr_settings_face));
            mThirdPopup.setmName("face");
            // Grouped popups take the list and keys kept by initialize, with null as the third
            // argument.
            mThirdPopup.initialize(mListItem,mKeys,null);
            mThirdPopup.setImageOrFaceThirdSettingChangedListener(this);
        }else if("pref_camera_image_key".equals(pref.getKey())){
            CameraExtEntity.setImageOrFacePopShow(true);
            mThirdPopup = (ThirdLevelSettingPopup)inflater.inflate(R.layout.third_level_image_popup, rootView, false);
            TextView image = (TextView) mThirdPopup.findViewById(R.id.title);
            if(Config.isThemeZTELight()){
                image.setTextColor(Color.rgb(118, 191, 3));
            }else{
                image.setTextColor(Color.rgb(51, 181, 229));
            }
            image.setText(getContext().getString(R.string.pref_camera_abbr_settings_image));
            mThirdPopup.setmName("image");
            mThirdPopup.initialize(mListItem,mKeys,null);
            mThirdPopup.setImageOrFaceThirdSettingChangedListener(this);
        }else{
            CameraExtEntity.setImageOrFacePopShow(false);
            mThirdPopup = (ThirdLevelSettingPopup)inflater.inflate(
                R.layout.third_level_setting_popup, rootView, false);
            // Single-preference popup; its changes arrive at onThirdSettingChanged.
            mThirdPopup.initialize(pref);
            mThirdPopup.setThirdSettingChangedListener(this);
        }
         mThirdPopup.setOrientation(CameraEntity.getmOrientation());
         rootView.addView(mThirdPopup);
    }

    /**
     * Reuses an existing popup or builds one; the burst key is re-initialized from its preference
     * on every show, not only at creation.
     */
    public void showPopup() {
        setPressed(true);
        if (mThirdPopup == null) {
            initializePopup();
        }
        if (mThirdPopup != null) {
            if ( mPreference.getKey().equals("pref_camera_snapmode_burst_key")){
                IconListPreference pref = (IconListPreference) mPreference;
                mThirdPopup.initialize(pref);
            }
            mThirdPopup.clearAnimation();
            mThirdPopup.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.setting_popup_grow_fade_in));
            mThirdPopup.setVisibility(VISIBLE);
            mThirdPopup.setOrientation(CameraEntity.getmOrientation());

        }
    }

    /**
     * Returns whether a popup was visible; it is detached and dropped, so the next showPopup
     * inflates a fresh one. Pressed state is cleared even when nothing was open.
     */
    public boolean dismissPopup() {
        CameraLog.d("lyf1","dismissPopup");

        boolean popupIsShowing = false;
        setPressed(false);

        if (mThirdPopup != null && mThirdPopup.getVisibility() == VISIBLE) {
            popupIsShowing = true;
            ViewGroup rootView = (ViewGroup) InLineSettingList.this.getRootView().findViewById(R.id.frame_layout);
            mThirdPopup.clearAnimation();
            mThirdPopup.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.setting_popup_shrink_fade_out));
            mThirdPopup.setVisibility(GONE);
            rootView.removeView(mThirdPopup);
            mThirdPopup = null;
            invalidate();
        }
        return popupIsShowing;
    }

    /**
     * Single-preference change: the popup closes before the listener hears of it.
     */
    @Override
    public void onThirdSettingChanged() {
        dismissPopup();
        if (mListener != null) mListener.onSettingChanged();
    }
    /**
     * Grouped change: the listener is told, but the popup stays open for further edits.
     */
    @Override
    public void onImageOrFaceThirdSettingChanged() {
        if (mListener != null) mListener.onSettingChanged();
    }
}
