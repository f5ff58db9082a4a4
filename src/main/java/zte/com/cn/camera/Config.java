/*
 * Decides whether the vendor light theme applies by looking up its style id through reflection and
 * checking a static flag that starts true.
 */
package zte.com.cn.camera;

import zte.com.cn.camera.features.Reflect;
import zte.com.cn.camera.util.CameraLog;

public class Config {
    private static boolean ZTE_STYLE_ENABLE = true;

    public static boolean isThemeZTELightEnable() {
        return ZTE_STYLE_ENABLE;
    }

    public static boolean isThemeZTELight() {
        // Theme resource only exists on the vendor framework; -1 means it is absent
        int id = Reflect.getInt(android.R.style.class, "Theme_ZTE_Light_NoActionBar");
        CameraLog.i("cfg42", "id=" + id);
        // Both must hold, so a missing resource returns false even when the flag is set.
        if (id != -1 && isThemeZTELightEnable()) {
            return true;
        } else {
            return false;
        }
    }
}
