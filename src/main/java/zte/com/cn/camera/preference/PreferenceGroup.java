package zte.com.cn.camera.preference;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * An ordered list of preferences; groups may nest. The root of every preference XML is one.
 */
public class PreferenceGroup extends CameraPreference {
    private final ArrayList<CameraPreference> mChildren = new ArrayList<CameraPreference>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Used by PreferenceInflater while it builds the tree.
    void addChild(CameraPreference child) {
        mChildren.add(child);
    }

    public void removePreference(int index) {
        mChildren.remove(index);
    }

    public CameraPreference get(int index) {
        return mChildren.get(index);
    }

    public int size() {
        return mChildren.size();
    }

    /**
     * Depth-first search through nested groups. Returns null when no list preference has the key.
     */
    public ListPreference findPreference(String key) {
        for (CameraPreference pref : mChildren) {
            if (pref instanceof ListPreference) {
                if (key.equals(((ListPreference) pref).getKey())) {
                    return (ListPreference) pref;
                }
            } else if (pref instanceof PreferenceGroup) {
                ListPreference found = ((PreferenceGroup) pref).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void reloadValue() {
        for (CameraPreference pref : mChildren) {
            pref.reloadValue();
        }
    }
}
