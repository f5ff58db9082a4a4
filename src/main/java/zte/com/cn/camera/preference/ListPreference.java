package zte.com.cn.camera.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zte.com.cn.camera.R;
import zte.com.cn.camera.util.CameraLog;

/**
 * A setting with a fixed list of choices. The chosen value lives in ComboPreferences under the
 * key and is read from there on every call, so the store is the only copy; without a stored
 * value the XML default applies. Entries and entry values stay index-aligned.
 */
public class ListPreference extends CameraPreference {
    private static final String TAG = "ListPreference";
    private static final CharSequence[] EMPTY = new CharSequence[0];

    private final SharedPreferences mPreferences;
    private final String mKey;
    private final String mDefaultValue;
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreferences = new ComboPreferences(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreference, 0, 0);
        mKey = a.getString(R.styleable.ListPreference_key);
        mDefaultValue = a.getString(R.styleable.ListPreference_defaultValue);
        mEntries = orEmpty(a.getTextArray(R.styleable.ListPreference_entries));
        mEntryValues = orEmpty(a.getTextArray(R.styleable.ListPreference_entryValues));
        a.recycle();
    }

    private static CharSequence[] orEmpty(CharSequence[] array) {
        return array == null ? EMPTY : array;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        if (mKey == null) {
            return mDefaultValue;
        }
        return mPreferences.getString(mKey, mDefaultValue);
    }

    /**
     * Stores entryValues[index]. apply() updates the in-memory store at once, so listeners called
     * right after this already read the new value.
     */
    public void setValueIndex(int index) {
        mPreferences.edit().putString(mKey, mEntryValues[index].toString()).apply();
    }

    /**
     * Returns the index of the value among the entry values, or -1 (also for null).
     */
    public int findIndexOfValue(String value) {
        if (value == null) {
            return -1;
        }
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i] != null && value.contentEquals(mEntryValues[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Label of the current value, or null when the value is not among the entries.
     */
    public CharSequence getEntry() {
        int index = findIndexOfValue(getValue());
        return index < 0 || index >= mEntries.length ? null : mEntries[index];
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = orEmpty(entries);
    }

    public void setEntryValues(CharSequence[] values) {
        mEntryValues = orEmpty(values);
    }

    /**
     * Keeps, in XML order, the entries whose value is in the supported list.
     */
    public void filterUnsupported(List<String> supported) {
        ArrayList<Integer> kept = new ArrayList<Integer>();
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i] != null && supported.indexOf(mEntryValues[i].toString()) >= 0) {
                kept.add(i);
            }
        }
        int[] indices = new int[kept.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = kept.get(i);
        }
        keepIndices(indices);
    }

    /**
     * Narrows every per-entry array to the given indices; subclasses add their own arrays.
     */
    protected void keepIndices(int[] indices) {
        mEntries = keep(mEntries, indices);
        mEntryValues = keep(mEntryValues, indices);
    }

    private static CharSequence[] keep(CharSequence[] array, int[] indices) {
        ArrayList<CharSequence> result = new ArrayList<CharSequence>();
        for (int index : indices) {
            if (index < array.length) {
                result.add(array[index]);
            }
        }
        return result.toArray(new CharSequence[result.size()]);
    }

    /**
     * Logs the key, value and choices, for diagnosing a value that matches no entry.
     */
    public void print() {
        CameraLog.v(TAG, "key=" + mKey + ", value=" + getValue()
                + ", entries=" + Arrays.toString(mEntries)
                + ", entryValues=" + Arrays.toString(mEntryValues));
    }

    @Override
    public void reloadValue() {
        // Nothing is cached: getValue reads the store on every call.
    }
}
