package zte.com.cn.camera.util;

import android.app.Activity;
import android.content.Intent;

import zte.com.cn.camera.morphopanorama.MainApp;

/**
 * Switches from a screen of the program to one of its other modules.
 */
public class MenuHelper {
    // The panorama module (MainApp).
    public static final int MODE_PANORAMA = 2;

    public static void gotoMode(int mode, Activity activity) {
        if (mode == MODE_PANORAMA) {
            activity.startActivity(new Intent(activity, MainApp.class));
        }
    }
}
