/*
 * Inflates a preference resource into a group filtered for the camera.
 */
package zte.com.cn.camera.filter;

import zte.com.cn.camera.preference.PreferenceGroup;

public interface ICameraOriginalFilter {
    public PreferenceGroup getPreferenceGroup(int prefId);
}
