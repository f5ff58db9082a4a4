/*
 * Compile-time switch deciding whether launch runs the signing-certificate check.
 */
package zte.com.cn.camera.morphopanorama;

public class AppSetting {

    private static final boolean IS_DEMONSTRATION = false;

    public static boolean isDemonstration() {
        return IS_DEMONSTRATION;
    }
}
