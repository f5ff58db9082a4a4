/*
 * Shows a list of camera settings in one of two modes, depending on which initialize overload is
 * called. The one-preference overload binds that preference's entries and icons to a
 * SimpleAdapter. A tap stores the row's index, notifies ThirdPopListener and, for the shutter-tone
 * key, plays the matching sound through a MediaPlayer kept in a field. The list overload binds a
 * ThirdLevelSettingsAdapter that inflates switch, progress or list rows by key, and each row's
 * change reaches ImageOrFaceThirdPopListener through onSettingChanged. Binding an image or face
 * row registers this popup in CameraExtEntity and hides the popup stored there.
 */
package zte.com.cn.camera.ui.ext;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import zte.com.cn.camera.R;
import zte.com.cn.camera.entity.CameraExtEntity;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.ui.AbstractSettingPopup;
import zte.com.cn.camera.ui.InLineSettingItem;
import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.CameraParameterKeyConstant;
import zte.com.cn.camera.util.Util;

public class ThirdLevelSettingPopup extends AbstractSettingPopup implements
        AdapterView.OnItemClickListener, InLineSettingItem.Listener {

    public static String TAG = "ThirdLevelSettingPopup";
    private ThirdPopListener mListener;
    /**
     * Set only by initialize(IconListPreference), and onItemClick and reloadPreference dereference
     * it, so that overload must run before either of them.
     */
    private IconListPreference mPreference;
    /**
     * Holds the player from the latest playShutterBeep call, and each new call releases it before
     * creating another, so this popup holds at most one player at a time.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Rows of the list overload in display order, backing the adapter directly; it is appended to
     * and never cleared, so a second call adds its rows after the first set.
     */
    private ArrayList <ListPreference> mListItem = new ArrayList <ListPreference>();
    private ImageOrFaceThirdPopListener mFaceOrImageListener;
    private String mName;

    public ThirdLevelSettingPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmName(String name) {
        mName = name;
    }

    /**
     * Notified by onItemClick after the tapped index has been stored in mPreference.
     */
    public interface ThirdPopListener {
        public void onThirdSettingChanged();
    }

    public void setThirdSettingChangedListener(ThirdPopListener listener) {
        mListener = listener;
    }

    public interface ImageOrFaceThirdPopListener {
        public void onImageOrFaceThirdSettingChanged();
    }
    public void setImageOrFaceThirdSettingChangedListener(ImageOrFaceThirdPopListener listener) {
        mFaceOrImageListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position equals the entry index because initialize(IconListPreference) adds exactly
        // one row per entry, in entry order.
        mPreference.setValueIndex(position);
        if (mListener != null) {
            Log.i(TAG, "ThirdLevelSettingPopup, onItemClick");
            mListener.onThirdSettingChanged();
        }
        // Only the shutter-tone preference makes a sound, and only for tone1 to tone4. For
        // example, choosing tone4 calls playShutterBeep("tone4"), which has no branch of its own
        // and loads Silence.ogg.
        if (mPreference.getKey().equals(
                CameraParameterKeyConstant.KEY_SHUTTER_TONES)) {
            if (mPreference.getValue().equals("tone1")) {
                playShutterBeep("tone1");
            } else if (mPreference.getValue().equals("tone2")) {
                playShutterBeep("tone2");
            } else if (mPreference.getValue().equals("tone3")) {
                playShutterBeep("tone3");
            } else if (mPreference.getValue().equals("tone4")) {
                playShutterBeep("tone4");
            }
        }
    }

    /**
     * Releases the previous player first, so a second tap stops a tone that is still playing
     * instead of overlapping it. tone1 to tone3 map to CameraShot01 to 03, and every other type
     * loads Silence.ogg.
     */
    private void playShutterBeep(String type) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayer = new MediaPlayer();
        // Exceptions from loading or preparing the sound are logged here and not passed to the
        // caller; the player is then released unplayed.
        try {

            if ("tone1".equals(type)) {
                Util.openFileDescriptor("CameraShot01.ogg", mMediaPlayer);
            } else if ("tone2".equals(type)) {
                Util.openFileDescriptor("CameraShot02.ogg", mMediaPlayer);
            } else if ("tone3".equals(type)) {
                Util.openFileDescriptor("CameraShot03.ogg", mMediaPlayer);
            } else {
                Util.openFileDescriptor("Silence.ogg", mMediaPlayer);
            }

            // The stream type must be set before prepare(), and it makes the tone follow the alarm
            // volume, not the media volume.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            CameraLog.e(TAG, "MediaPlayer play ERROR");
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mMediaPlayer.seekTo(0);
        mMediaPlayer.start();
    }


    /**
     * Builds one map per entry, with its text under "text" and, when icons exist, its icon id
     * under "image"; the SimpleAdapter binds these to R.id.text and R.id.image. Icons come from
     * getImageIds, else from getLargeIconIds, and if both are null the rows are text only. A
     * non-null icon array shorter than entries throws ArrayIndexOutOfBoundsException.
     */
    public void initialize(IconListPreference preference) {
        mPreference = preference;
        Context context = getContext();
        CharSequence[] entries = mPreference.getEntries();
        int[] iconIds = mPreference.getImageIds();
        if (iconIds == null) {
            iconIds = mPreference.getLargeIconIds();
        }
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < entries.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("text", entries[i].toString());
            if (iconIds != null) {
                map.put("image", iconIds[i]);
            }
            listItem.add(map);
        }
        SimpleAdapter listItemAdapter = new SimpleAdapter(context, listItem,
                R.layout.setting_item, new String[] {"text", "image"},
                new int[] {R.id.text, R.id.image});

        ((AbsListView) mSettingList).setAdapter(listItemAdapter);
        ((AbsListView) mSettingList).setOnItemClickListener(this);
        reloadPreference();
    }

    @Override
    public void reloadPreference() {
        // Maps the stored value back to its row. For example, values {off, on} with value "on"
        // give index 1, which checks row 1; a value not in the list gives -1, which is logged and
        // the preference printed instead.
        int index = mPreference.findIndexOfValue(mPreference.getValue());
        if (index != -1) {
            ((AbsListView) mSettingList).setItemChecked(index, true);
        } else {
            CameraLog.e(TAG, "Invalid preference value.");
            mPreference.print();
        }
    }

    /**
     * Rows follow the order of keys, not of list: for each key, every non-null preference with
     * that key is appended. A key missing from list adds nothing, and two matching preferences add
     * two rows. For example, keys {exposure, contrast} over list {contrast, exposure} shows
     * exposure first. The transparent selector stops tapped rows from being highlighted.
     */
    public void initialize(ArrayList <ListPreference> list,String[] keys, String headerTitle) {
        for ( int i = 0; i < keys.length; i++){
            for (ListPreference pref : list) {
                if (pref != null && pref.getKey().equals(keys[i])) {
                    mListItem.add(pref);
                }
            }
        }
        ((ListView) mSettingList).setAdapter(new ThirdLevelSettingsAdapter());
        ((ListView) mSettingList).setSelector(android.R.color.transparent);
    }

    /**
     * Row count and order are those of mListItem; the resource id 0 is never inflated, because
     * getView supplies its own layouts.
     */
    private class ThirdLevelSettingsAdapter extends ArrayAdapter {
        final int INLINE_SETTING_TYPE_SWITCH = 1;
        final int INLINE_SETTING_TYPE_PROGRESS = 0;
        LayoutInflater mInflater;
        ThirdLevelSettingsAdapter() {
            super(ThirdLevelSettingPopup.this.getContext(), 0, mListItem);
            mInflater = LayoutInflater.from(getContext());
        }

        /**
         * The three face keys get the switch layout, the five image keys the progress layout, and
         * every other key the list layout.
         */
        private int getSettingLayoutId(ListPreference pref) {
            if (CameraParameterKeyConstant.KEY_FACE_DETECTION.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_BLINK_DETECTION.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_REDEYE_REDUCTION.equals(pref.getKey())) {
                return R.layout.in_line_setting_switch;
            } else if (CameraParameterKeyConstant.KEY_SHARPNESS.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_BRIGHTNESS.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_EXPOSURE.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_CONTRAST.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_SATURATION.equals(pref.getKey())) {
                return R.layout.in_line_setting_progress;
            } else {
                return R.layout.in_line_setting_list;
            }
        }

        /**
         * Switch rows are type 1, progress rows type 2 and list rows type 0.
         */
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Turns the layout into a view type so ListView only recycles a row into a position with
         * the same layout, which lets getView reuse convertView unchecked. For example,
         * KEY_CONTRAST gives the progress layout and type 2.
         */
        public int getItemViewType(int position) {
            ListPreference pref = mListItem.get(position);
            int type = getSettingLayoutId(pref);
            switch (type) {
                case R.layout.in_line_setting_switch:
                    return 1;
                case R.layout.in_line_setting_progress:
                    return 2;
                default:
                    return 0;
            }
        }
        /**
         * Inflates only when nothing is recycled, but always re-initializes the row with this
         * position's preference and sets this popup as its listener. Each layout's root must be an
         * InLineSettingItem, or the cast throws.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ListPreference pref = mListItem.get(position);
            AbstractSettingPopup settingsPopup = CameraExtEntity.getmPopup();
            if (convertView == null) {
                int viewLayoutId = getSettingLayoutId(pref);
                convertView = (InLineSettingItem) mInflater.inflate(viewLayoutId,
                                                        parent, false);
            }
            InLineSettingItem view = (InLineSettingItem) convertView;
            view.initialize(pref);
            view.setSettingChangedListener(ThirdLevelSettingPopup.this);
            //cancel Image or Face Popup when entering the expanded third popup.
            if (CameraParameterKeyConstant.KEY_EXPOSURE.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_BRIGHTNESS.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_SHARPNESS.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_SATURATION.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_CONTRAST.equals(pref.getKey())) {
                // Runs on every bind of a progress-layout key, including rebinds while scrolling,
                // so the registration and hiding repeat each time.
                CameraExtEntity.setThirdImageOrFacePop(ThirdLevelSettingPopup.this);
                if (settingsPopup != null) {
                    settingsPopup.clearAnimation();
                    settingsPopup.setVisibility(View.GONE);
                }
            }

            if (CameraParameterKeyConstant.KEY_FACE_DETECTION.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_REDEYE_REDUCTION.equals(pref.getKey())
                    || CameraParameterKeyConstant.KEY_BLINK_DETECTION.equals(pref.getKey())) {
                // Together with the block above, this covers exactly the keys that
                // getSettingLayoutId does not send to the list layout, so plain list rows never
                // touch CameraExtEntity.
                CameraExtEntity.setThirdImageOrFacePop(ThirdLevelSettingPopup.this);
                if (settingsPopup != null) {
                    settingsPopup.clearAnimation();
                    settingsPopup.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    @Override
    public void onSettingChanged() {
        // notify the listener that a third level setting item changed
        if (mFaceOrImageListener != null) {
            mFaceOrImageListener.onImageOrFaceThirdSettingChanged();
        }
    }

    /**
     * Clears the pressed state in every case and hides the popup only if it is VISIBLE. It returns
     * true only when it hid the popup here; an INVISIBLE or GONE popup returns false with nothing
     * else changed.
     */
    public boolean dismissFaceOrImagePopup() {
        setPressed(false);
        boolean hasPop;
        if(this != null && (getVisibility() == View.VISIBLE)) {
            clearAnimation();
            setVisibility(View.GONE);
            hasPop = true;
            invalidate();
        } else {
            hasPop = false;
        }
        return hasPop;
    }
}
