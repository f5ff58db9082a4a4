/*
 * Shows one second-level camera settings popup in one of three modes, picked from the first key
 * passed to initialize: a horizontal strip of filter icons, a single-choice snap mode list, or a
 * list of inline setting rows, some of which open a third-level list. In each mode, preferences
 * come from a PreferenceGroup. A tap writes the chosen index back into the preference and reports
 * it through Listener, with tag 0 for filter and third-level changes and -1 for snap mode. Filter
 * and snap selections are also kept in static state (mCheckId here and the check id in
 * CameraSnapEntity), which the adapters read when they draw a row. initialize must run before
 * setOrientation or reloadPreference can act. In the settings and snap modes it also places an
 * arrow image in the caller's root view.
 */
package zte.com.cn.camera.ui.ext;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zte.com.cn.camera.CameraHolder;
import zte.com.cn.camera.Config;
import zte.com.cn.camera.R;
import zte.com.cn.camera.adapter.AdapterFeatures;
import zte.com.cn.camera.adapter.AdapterSingleton;
import zte.com.cn.camera.entity.CameraEntity;
import zte.com.cn.camera.entity.CameraExtEntity;
import zte.com.cn.camera.entity.CameraSnapEntity;
import zte.com.cn.camera.preference.IconListPreference;
import zte.com.cn.camera.preference.ListPreference;
import zte.com.cn.camera.preference.PreferenceGroup;
import zte.com.cn.camera.ui.AbstractSettingPopup;
import zte.com.cn.camera.ui.InLineSettingItem;
import zte.com.cn.camera.util.CameraConstant;
import zte.com.cn.camera.util.CameraLog;
import zte.com.cn.camera.util.Util;

/**
 * Registers itself as the row-click handler for the settings list, and as the InLineSettingItem
 * listener so that third-level lists report their changes back through onSettingChanged.
 */
public class SecondLevelSettingsPopup extends AbstractSettingPopup implements
        AdapterView.OnItemClickListener,
        InLineSettingItem.Listener {

    private static final String TAG = "SecondLevelSettingsPopup";

    /**
     * Receives third-level setting change events.
     */
    public interface Listener {
        /**
         * Callers in this class pass -1 after a snap mode pick and 0 after a filter pick or a
         * setting change.
         */
        public void onThirdSettingChanged(int tag);

        /**
         * Fired when the final row of the settings list is tapped; that row is backed by a null
         * preference.
         */
        public void onRestorePreferencesClicked();
    }

    /*
     * listen the snap mode's icons clicked
     */
    public interface SnapIconChangedListener {
        /**
         * Receives the tapped row's position after the preference and CameraSnapEntity have been
         * updated and the popup has been hidden.
         */
        public void onSnapIconChanged(int index);
    }

    /**
     * Key set handed to the image row's inline list, while the preferences themselves come from
     * mImageOrFaceListItem. makeImageItem adds them in a different order: exposure, brightness,
     * sharpness, contrast, saturation.
     */
    private final static String[] IMAGE_SETTING_KEYS = new String[] {
            "pref_camera_exposure_key",
            "pref_camera_brightness_key",
            "pref_camera_contrast_key",
            "pref_camera_saturation_key",
            "pref_camera_sharpness_key"
    };

    /**
     * Key set handed to the face row's inline list. makeFaceItem only ever adds the blink and
     * red-eye preferences to the shared list.
     */
    private final static String[] FACE_SETTING_KEYS = new String[] {
            "pref_camera_facedetection_key",
            "pref_camera_blinkdetection_key",
            "pref_camera_redeyereduction_key"
    };

    private Listener mListener;

    private SnapIconChangedListener mSnapIconlistener;

    /**
     * Rows of the settings list, in display order. The last entry is always null, standing for the
     * restore row, and the store path preference sits just before it when that feature is
     * supported.
     */
    private ArrayList<ListPreference> mListItem = new ArrayList<ListPreference>();
    /**
     * Shared by the face and image rows, and filled during initializeSettingMode only with
     * preferences the current camera parameters support.
     */
    private ArrayList<ListPreference> mImageOrFaceListItem = new ArrayList<ListPreference>();
    private ArrayAdapter mListItemAdapter;
    private InLineSettingList mListView;
    private InLineSettingItem mItemView;
    /**
     * Position of the row whose third-level list was last opened, or -1 when none is tracked.
     */
    private int mPosition = -1;

    /**
     * Filter strip; textList and imageList are parallel lists indexed by filter position.
     */
    private HorizontalListView filterListview;
    private FilterPopAdapter filterAdapter;
    private ArrayList<String> textList = new ArrayList<String>();
    private ArrayList<Integer> imageList = new ArrayList<Integer>();

    private SnapAdapter snapAdapter;
    /**
     * Static, so the highlighted filter index is shared by all instances and survives a rebuild of
     * the popup.
     */
    private static int mCheckId = 0;

    /**
     * Set by initialize; setOrientation reads mKeys[0] to tell which mode this popup is in.
     */
    private String[] mKeys;

    /**
     * Arrow added to the caller's root view; it stays null in filter mode.
     */
    private ImageView selectSettingOrSnapTagView;

    public SecondLevelSettingsPopup(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public void setThirdSettingChangedListener(Listener listener) {
        this.mListener = listener;
    }

    public void setSnapIconChangedListener(SnapIconChangedListener listener) {
        this.mSnapIconlistener = listener;
    }

    /**
     * The adapter and the click handler both read the preference named by keys[0].
     * setSnapIconChangedListener must be called before any row is tapped, because the handler
     * calls mSnapIconlistener without a null check.
     */
    private void initializeSnap(PreferenceGroup group, String[] keys, String title) {
        final IconListPreference pref = (IconListPreference) group.findPreference(keys[0]);

        snapAdapter = new SnapAdapter(getContext(), pref);
        ((ListView) mSettingList).setAdapter(snapAdapter);
        ((ListView) mSettingList).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The handler looks the preference up again from the group when the click happens,
                // rather than using the one captured when the adapter was built.
                IconListPreference pref = (IconListPreference) group.findPreference(keys[0]);
                pref.setValueIndex(index);
                if (mListener != null) {
                    mListener.onThirdSettingChanged(-1);
                }
                // The stored check id has to change before notifyDataSetChanged, since
                // SnapAdapter.getView compares each position with it to pick the checked drawable.
                CameraSnapEntity.setCheckSnapId(index);
                snapAdapter.notifyDataSetChanged();
                dismissSnapmodePopup();
                mSnapIconlistener.onSnapIconChanged(index);
            }
        });
    }

    /**
     * Fills the filter strip from the preference's entries, taking small icons when they exist and
     * large icons otherwise. A tap stores the index, notifies the listener and moves the
     * highlight.
     */
    private void initializeFilter(final IconListPreference preference) {
        CharSequence[] entries = preference.getEntries();

        int[] iconIds = preference.getImageIds();// small icon
        if (iconIds == null) {
            iconIds = preference.getLargeIconIds();
        }

        // The strip view is looked up in this popup's own layout, so the layout must contain
        // R.id.filterList.
        filterListview = (HorizontalListView) findViewById(R.id.filterList);

        // An icon is added only when an icon array exists, so with three entries and an icon array
        // both lists end up holding three items at matching positions.
        for (int i = 0; i < entries.length; i++) {
            if (iconIds != null) {
                imageList.add(iconIds[i]);
            }
            textList.add(entries[i].toString());
        }

        filterAdapter = new FilterPopAdapter(getContext());
        filterListview.setAdapter(filterAdapter);

        filterListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Persists the choice first, then updates the static check id that
                // FilterPopAdapter.getView compares against, then redraws so the highlight moves.
                preference.setValueIndex(position);
                if (mListener != null) {
                    mListener.onThirdSettingChanged(0);
                }
                setCheckId(position);
                filterAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Index of the highlighted filter, shared across instances.
     */
    public static int getCheckId() {
        return mCheckId;
    }

    public static void setCheckId(int checkId) {
        SecondLevelSettingsPopup.mCheckId = checkId;
    }

    /**
     * Builds the image row's third-level items from what the current camera parameters support.
     * Exposure is added when its compensation range is not 0..0, for example min -2 and max 2.
     * Brightness, sharpness, contrast and saturation are each added when AdapterFeatures returns
     * something other than -1 for its maximum.
     */
    private void makeImageItem(PreferenceGroup group) {
        if (group == null || mImageOrFaceListItem == null) {
            return;
        }
        // Reads the live parameters from CameraHolder, so the result depends on which camera is
        // open when the popup is built.
        Camera.Parameters parameters = CameraHolder.getCameraParameters();
        int maxExposureIndex = parameters.getMaxExposureCompensation();
        int minExposureIndex = parameters.getMinExposureCompensation();
        if (maxExposureIndex != 0 || minExposureIndex != 0) {
            mImageOrFaceListItem.add(group.findPreference("pref_camera_exposure_key"));
        }

        int maxBrightness = AdapterFeatures.getMaxBrightness(parameters);
        if (-1 != maxBrightness) {
            mImageOrFaceListItem.add(group.findPreference("pref_camera_brightness_key"));
        }

        int maxSharpness = AdapterFeatures.getMaxSharpness(parameters);
        if (-1 != maxSharpness) {
            mImageOrFaceListItem.add(group.findPreference("pref_camera_sharpness_key"));
        }

        int maxContrast = AdapterFeatures.getMaxContrast(parameters);
        if (-1 != maxContrast) {
            mImageOrFaceListItem.add(group.findPreference("pref_camera_contrast_key"));
        }

        int maxSaturation = AdapterFeatures.getMaxSaturation(parameters);
        if (-1 != maxSaturation) {
            mImageOrFaceListItem.add(group.findPreference("pref_camera_saturation_key"));
        }
        // Logs the probed maxima so you can see why a row was left out.
        CameraLog.e(TAG, "makeImageItem, maxSharpness = " + maxSharpness + ", maxContrast = "
                + maxContrast);
        CameraLog.e(TAG, "makeImageItem, maxBrightness = " + maxBrightness + ", maxSaturation = "
                + maxSaturation);
    }

    /**
     * Builds the face row's third-level items. Blink detection needs both at least one focus area
     * and a non-null mode list, while red-eye reduction needs only its mode list.
     */
    private void makeFaceItem(PreferenceGroup group) {
        if(group == null){
            return ;
        }
        Camera.Parameters parameters = CameraHolder.getCameraParameters();
        if (parameters.getMaxNumFocusAreas() > 0 && AdapterFeatures.getSupportedBlinkDetectionModes(parameters) != null){
            mImageOrFaceListItem.add(group.findPreference("pref_camera_blinkdetection_key"));
        }
        if (AdapterFeatures.getSupportedRedeyeReductionModes(parameters) != null) {
            mImageOrFaceListItem.add(group.findPreference("pref_camera_redeyereduction_key"));
        }
    }

    /**
     * Entry point, which must be called before the popup is used. It sends setup to filter, snap
     * or settings mode based on keys[0], then refreshes the rows.
     */
    public void initialize(PreferenceGroup group, String[] keys, String title, ViewGroup root) {
        mKeys = keys;
        if ("pref_camera_filters_key".equals(keys[0])) {// filter
            IconListPreference pref = (IconListPreference) group.findPreference(keys[0]);
            initializeFilter(pref);
        } else if ("pref_camera_snapmode_key".equals(keys[0])) {// snap mode
            initializeSnap(group, keys, title);
        } else {// 2nd
            initializeSettingMode(group, keys, title);
        }

        // Filter mode has no arrow, so the show and dismiss arrow methods check for null.
        if (!"pref_camera_filters_key".equals(keys[0])) {
            initializeSettingsOrSnapTag(keys,root);
        }

        // Only settings mode creates mListItemAdapter, so this refresh does nothing in the filter
        // and snap modes.
        reloadPreference();
    }

    /**
     * The arrow is added to root and its layout params are then cast to
     * RelativeLayout.LayoutParams, so root has to be a RelativeLayout. The top margin is the top
     * panel height plus one, using the NV13M height for the other aspect ratio. The left margin
     * centers the arrow on the inherited padding; for example, padding 100 with a 20 px arrow
     * gives 90.
     */
    private void initializeSettingsOrSnapTag(String[] keys,ViewGroup root) {
        selectSettingOrSnapTagView = new ImageView(getContext());
        root.addView(selectSettingOrSnapTagView);
        selectSettingOrSnapTagView.setImageResource(R.drawable.zte_indicate_arrows);
        int arrowWidth = getContext().getResources().getDrawable(R.drawable.zte_indicate_arrows).getIntrinsicWidth();

        RelativeLayout.LayoutParams selectSettingsOrSnapTagParam = (RelativeLayout.LayoutParams) selectSettingOrSnapTagView.getLayoutParams();

        if ("pref_camera_snapmode_key".equals(keys[0])) { //Snap mode
            if(CameraExtEntity.getmRatioValue() == CameraConstant.ASPECTRATIO_MARK_OTHER){
                selectSettingsOrSnapTagParam.topMargin = Util.getNv13MTopPanelHeight() + 1;
                selectSettingsOrSnapTagParam.leftMargin = mPaddingLeftSnap - arrowWidth / 2;
            } else {
                selectSettingsOrSnapTagParam.topMargin = Util.getTopPanelHeight() + 1;
                selectSettingsOrSnapTagParam.leftMargin = mPaddingLeftSnap - arrowWidth / 2;
            }
        }else{ //Settings
            if(CameraExtEntity.getmRatioValue() == CameraConstant.ASPECTRATIO_MARK_OTHER){
                selectSettingsOrSnapTagParam.topMargin = Util.getNv13MTopPanelHeight() + 1;
                selectSettingsOrSnapTagParam.leftMargin = mPaddingLeftSetting - arrowWidth / 2;
            } else {
                selectSettingsOrSnapTagParam.topMargin = Util.getTopPanelHeight() + 1;
                selectSettingsOrSnapTagParam.leftMargin = mPaddingLeftSetting - arrowWidth / 2;
            }
        }
        selectSettingOrSnapTagView.setLayoutParams(selectSettingsOrSnapTagParam);
        // Starts hidden until showSecondLevelArrows is called.
        selectSettingOrSnapTagView.setVisibility(View.GONE);
    }
    
    @Override
    public void showSecondLevelArrows() {
    	if (selectSettingOrSnapTagView != null) {
    		selectSettingOrSnapTagView.setVisibility(View.VISIBLE);
		}
	}
    @Override
    public void dismissSecondLevelArrows() {
    	if (selectSettingOrSnapTagView != null) {
    		selectSettingOrSnapTagView.setVisibility(View.GONE);
		}
	}
    
    

    /**
     * Adds a row for each key that the group resolves and skips keys it cannot find. A face or
     * image row also triggers building its third-level items. For example, face and image keys
     * with store path supported give the rows [face, image, storepath, null], so the size is 4.
     */
    public void initializeSettingMode(PreferenceGroup group, String[] keys, String title) {
        for (int i = 0; i < keys.length; ++i) {
            ListPreference pref = group.findPreference(keys[i]);
            if (pref != null) {
                mListItem.add(pref);
                if ("pref_camera_face_key".equals(pref.getKey())) {
                    makeFaceItem(group);
                }
                if ("pref_camera_image_key".equals(pref.getKey())) {
                    makeImageItem(group);
                }
            }
        }
        // The store path row is appended after all keys, which is why onItemClick can look for it
        // at size minus 2.
        if (AdapterSingleton.getInstance().isSupportStorePath(getContext()))
        {
            mListItem.add(group
                    .findPreference("pref_camera_storepath_key"));
        }
        // The trailing null entry is the restore item.
        mListItem.add(null);

        // This adapter reads mListItem directly, so the list must be complete before the adapter
        // is created.
        mListItemAdapter = new SecondLevelSettingsAdapter();

        ((ListView) mSettingList).setAdapter(mListItemAdapter);
        ((ListView) mSettingList).setOnItemClickListener(this);
        ((ListView) mSettingList)
                .setSelector(android.R.color.transparent);
    }

    // Handle the click event for an item of this popup.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the four rows above, position 3 is the restore row and position 2 is store path.
        // Without store path support, position size minus 2 is an ordinary setting and the inner
        // check skips the intent.
        if (position == mListItem.size() - 1) {
            // The last item restores the default preferences.
            if (mListener != null) {
                mListener.onRestorePreferencesClicked();
            }
        } else if (position == mListItem.size() - 2) {
            if (AdapterSingleton.getInstance().isSupportStorePath(getContext())) {
                Intent intent = new Intent("android.settings.MEMORY_CARD_SETTINGS");
                this.getContext().startActivity(intent);
            }
        }

        // Only inline list rows own a third-level popup. Any open one is closed first, and if
        // nothing was reported closed, mPosition is reset so the tapped row opens. If dismissPopup
        // returns true for the same row, mPosition still equals position, so the tap only closes
        // that row.
        if (view instanceof InLineSettingList) {
            if (mListView != null) {
                if (!mListView.dismissPopup()) {
                    mPosition = -1;
                }
            }

            if (mPosition != position) {
                // The rows are redrawn before the new list is shown, which resets the state of the
                // previously opened row.
                mListItemAdapter.notifyDataSetChanged();

                mListView = (InLineSettingList) view;
                // Show the list and the animation.
                mListView.clearAnimation();
                mListView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.setting_popup_grow_fade_in));
                mListView.showPopup();

                mPosition = position;
            }
        }

        // Tapping the image or face row hides the arrow while its third-level list is in use. The
        // null restore row is skipped.
        ListPreference pref = mListItem.get(position);
        if(pref != null) {
             if ("pref_camera_image_key".equals(pref.getKey())
                  || "pref_camera_face_key".equals(pref.getKey())
             ) {
                  dismissSecondLevelArrows();
              }
        }

        reloadPreference();
    }

    /**
     * Refreshes the settings rows so they pick up current preference values; it does nothing when
     * there is no settings adapter.
     */
    @Override
    public void reloadPreference() {
        if (this.mListItemAdapter != null) {
            this.mListItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the orientation in CameraEntity for the filter adapter, which reads it on each bind.
     * mKeys must already be set by initialize, or reading mKeys[0] fails.
     */
    @Override
    public void setOrientation(int orientation) {
        CameraEntity.setmOrientation(orientation);
        if ("pref_camera_filters_key".equals(mKeys[0])) {// filter
            filterAdapter.notifyDataSetChanged();
        } else {
            super.setOrientation(orientation);
            if (mItemView != null) {
                mItemView.setOrientation(orientation);
            }

            if (mListView != null) {
                mListView.setThirdOrientation(orientation);
            }
        }
    }

    /**
     * Called by the inline lists this popup registers in SecondLevelSettingsAdapter.getView. It
     * forwards tag 0 to the listener and redraws the rows with the new values.
     */
    @Override
    public void onSettingChanged() {
        if (mListener != null) {
            mListener.onThirdSettingChanged(0);
        }
        reloadPreference();
    }

    /**
     * Returns false when no third-level list has been opened yet.
     */
    @Override
    public boolean dismissThirdLevelPopup() {
        return mListView != null ? mListView.dismissPopup() : false;
    }

    /**
     * Hides the whole popup and its arrow, and returns true only if the popup was visible before
     * the call.
     */
    public boolean dismissSnapmodePopup() {
        boolean dismissed = false;
        setPressed(false);
        if (this != null) {
            if (this.getVisibility() == View.VISIBLE) {
                clearAnimation();
                dismissSecondLevelArrows();
                setVisibility(View.GONE);
                invalidate();
                dismissed = true;
            }
        }
        return dismissed;
    }

    /**
     * One row per snap preference entry, showing the entry text and its large icon. The checked
     * row is the one matching CameraSnapEntity.getCheckSnapId().
     */
    public class SnapAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private HashMap<Integer, Boolean> isSelected;

        private IconListPreference mData;

        private Context mContext;

        public SnapAdapter(Context context, IconListPreference data) {
            mInflater = LayoutInflater.from(context);
            isSelected = new HashMap<Integer, Boolean>();
            mData = data;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mData.getEntries().length;
        }

        @Override
        public Object getItem(int position) {
            return mData.getEntries()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewTag holder stored as the view's tag, so
         * findViewById runs only when a row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewTag viewTag;
            if (convertView == null) {
                viewTag = new ViewTag();
                convertView = mInflater.inflate(R.layout.snap_line_setting_list, null);
                viewTag.mImageView = (ImageView) convertView.findViewById(R.id.image);
                viewTag.mTextView = (TextView) convertView.findViewById(R.id.text);
                viewTag.mCheckBox = (CheckBox) convertView.findViewById(R.id.listcb);

                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            viewTag.mTextView.setText(mData.getEntries()[position]);
            // The preference's large icon array has to be at least as long as its entries.
            viewTag.mImageView.setImageResource(mData.getLargeIconIds()[position]);

            // control the icon check
            if (position == CameraSnapEntity.getCheckSnapId()) {

                // The light theme uses the green checkbox drawables; every other theme uses the
                // default ones.
                if (Config.isThemeZTELight()) {
                    viewTag.mCheckBox
                            .setButtonDrawable(R.drawable.zte_setting_checkbox_list_on_green);
                } else {
                    viewTag.mCheckBox.setButtonDrawable(R.drawable.zte_setting_checkbox_list_on);
                }

            } else {
                if (Config.isThemeZTELight()) {
                    viewTag.mCheckBox
                            .setButtonDrawable(R.drawable.zte_setting_checkbox_list_off_green);
                } else {
                    viewTag.mCheckBox.setButtonDrawable(R.drawable.zte_setting_checkbox_list_off);
                }
            }

            return convertView;
        }

        public final class ViewTag {
            public ImageView mImageView;

            public TextView mTextView;

            public CheckBox mCheckBox;
        }
    }

    /**
     * Reads the outer textList and imageList, so its count is the number of filter entries.
     * getItem and getItemId are not used for selection; the click handler works from the position.
     */
    public class FilterPopAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public FilterPopAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return textList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag listItemView = null;

            if (convertView == null) {
                listItemView = new ViewTag();
                convertView = inflater.inflate(R.layout.filter_line_setting_list, null);
                listItemView.textView = (TextView) convertView.findViewById(R.id.text);
                listItemView.imageView = (FilterRotateImageView) convertView
                        .findViewById(R.id.image);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ViewTag) convertView.getTag();
            }

            // Orientation is applied on every bind, so notifyDataSetChanged from setOrientation
            // rotates every visible icon.
            listItemView.imageView.setOrientation(CameraEntity.getmOrientation());
            listItemView.imageView.setImageResource(imageList.get(position));
            listItemView.imageView.setFontMode(3);
            listItemView.imageView.setTitle(textList.get(position));

            // Highlights only the filter at the shared static check id.
            if (position == getCheckId()) {
                listItemView.imageView.setClickState(true);
            } else {
                listItemView.imageView.setClickState(false);
            }
            return convertView;
        }

        public final class ViewTag {
            public FilterRotateImageView imageView;

            public TextView textView;

        }
    }

    /**
     * The adapter which populate the Settings within a certain category.
     */
    private class SecondLevelSettingsAdapter extends ArrayAdapter {
        LayoutInflater mInflater;

        /**
         * View type ids must lie between 0 and getViewTypeCount() minus 1 for the list's view
         * recycling.
         */
        final int INLINE_SETTING_TYPE_RESTORE = 0;

        final int INLINE_SETTING_TYPE_SWITCH = 1;

        final int INLINE_SETTING_TYPE_LIST = 2;

        SecondLevelSettingsAdapter() {
            super(SecondLevelSettingsPopup.this.getContext(), 0, mListItem);
            mInflater = LayoutInflater.from(getContext());
        }

        /**
         * Maps a row to its layout: the null restore row and the store path row share the restore
         * layout, a filter preference gets the filter layout, and everything else gets the inline
         * list layout.
         */
        private int getSettingLayoutId(ListPreference pref) {
            // The restore item (null) and the store path setting use the restore layout.
            if (pref == null || "pref_camera_storepath_key".equals(pref.getKey())) {
                return R.layout.in_line_setting_restore;
            }
            // The filter setting uses the different layout.
            if ("pref_camera_filters_key".equals(pref.getKey())) {
                return R.layout.filter_line_setting_list;
            }
            return R.layout.in_line_setting_list;
        }

        @Override
        public int getViewTypeCount() {
            // INLINE_SETTING_TYPE_RESTORE,INLINE_SETTING_TYPE_SWITCH and INLINE_SETTING_TYPE_LIST
            return 3;
        }

        /**
         * Keeps recycling consistent with getSettingLayoutId, so a recycled convertView always has
         * the layout getView expects to cast. For example, the null row and store path give type
         * 0, and the face row gives type 2.
         */
        @Override
        public int getItemViewType(int position) {
            ListPreference pref = mListItem.get(position);
            int layoutId = getSettingLayoutId(pref);
            int typeId = INLINE_SETTING_TYPE_LIST;
            switch (layoutId) {
                case R.layout.in_line_setting_restore:
                    typeId = INLINE_SETTING_TYPE_RESTORE;
                    break;
                case R.layout.in_line_setting_switch:
                    typeId = INLINE_SETTING_TYPE_SWITCH;
                    break;
                default:
                    typeId = INLINE_SETTING_TYPE_LIST;
            }

            return typeId;
        }

        /**
         * Binds each row with its preference; rows built from the inline list layout also get
         * their third-level data and this popup as their listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InLineSettingItem view = null;

            ListPreference pref = mListItem.get(position);

            if (convertView == null) {
                // If we don't have the view, try to inflate it from the xml.
                final int layoutId = getSettingLayoutId(pref);
                view = (InLineSettingItem) mInflater.inflate(layoutId, parent, false);
            } else {
                view = (InLineSettingItem) convertView;
            }

            view.initialize(pref);

            // setting change listener.
            if (view instanceof InLineSettingList) {
                InLineSettingList v = (InLineSettingList) view;
                // The face and image rows both get the shared mImageOrFaceListItem, each with its
                // own key array and tag; every other list row gets only its own preference.
                if ("pref_camera_face_key".equals(pref.getKey())) {
                    v.initialize(mImageOrFaceListItem, FACE_SETTING_KEYS, "pref_camera_face_key");
                } else if ("pref_camera_image_key".equals(pref.getKey())) {
                    v.initialize(mImageOrFaceListItem, IMAGE_SETTING_KEYS, "pref_camera_image_key");
                } else {
                    v.initialize(pref);
                }
                // Changes made in the third-level list come back through onSettingChanged.
                v.setThirdSettingChangedListener(SecondLevelSettingsPopup.this);
            }

            return view;
        }
    }
}
