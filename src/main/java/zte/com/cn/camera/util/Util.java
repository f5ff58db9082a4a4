package zte.com.cn.camera.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * Screen facts read once per process by initialize(), and small helpers built on them.
 */
public class Util {
    // Heights of the bars above and below the preview, in dp.
    private static final int TOP_PANEL_DP = 48;
    private static final int BUTTOM_PANEL_DP = 96;

    private static Context sContext;
    private static float sPixelDensity = 1;
    private static int sScreenWidth;
    private static int sScreenHeight;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sPixelDensity = metrics.density;
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
    }

    // The application context, once initialize has run.
    public static Context getContext() {
        return sContext;
    }

    public static int dpToPixel(int dp) {
        return Math.round(sPixelDensity * dp);
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    // The screen's size held upright: the short side is the width.
    public static int getDefaultScreenWidth() {
        return Math.min(sScreenWidth, sScreenHeight);
    }

    public static int getDefaultScreenHeight() {
        return Math.max(sScreenWidth, sScreenHeight);
    }

    // True when the screen is held in landscape, so the default width and height swap roles.
    public static boolean getLandOrProtrait() {
        return sScreenWidth > sScreenHeight;
    }

    public static int getTopPanelHeight() {
        return dpToPixel(TOP_PANEL_DP);
    }

    public static int getButtomPanelHeight() {
        return dpToPixel(BUTTOM_PANEL_DP);
    }

    public static int getNv13MTopPanelHeight() {
        return getTopPanelHeight();
    }

    public static int getNv13MButtomPanelHeight() {
        return getButtomPanelHeight();
    }

    public static String getPhoneTypeInfo() {
        return Build.MODEL;
    }

    // Sets the asset as the player's data source.
    public static void openFileDescriptor(String assetName, MediaPlayer player) throws IOException {
        AssetFileDescriptor afd = sContext.getAssets().openFd(assetName);
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
    }
}
