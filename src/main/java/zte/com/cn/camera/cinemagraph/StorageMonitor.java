package zte.com.cn.camera.cinemagraph;

import zte.com.cn.camera.features.SystemFeatures;
import zte.com.cn.camera.util.Util;

/**
 * Storage checks for the cinemagraph screens, on the application context that the application
 * hands to Util at start.
 */
public class StorageMonitor {

    public static boolean isExternalStorageMounted() {
        return SystemFeatures.isExternalStorageMounted(Util.getContext());
    }
}
