package zte.com.cn.camera.morphopanorama;

import android.graphics.Bitmap;

/**
 * Colour conversion for the software preview, done in Java (the name is the callers').
 */
public class ImageConverterJNI {
    /**
     * Fills the ARGB_8888 bitmap with a width x height YVU420SP (NV21) picture, BT.601 video
     * range. Returns 0, or -1 when the sizes do not fit.
     */
    public static int yvu420sp2bmp(int width, int height, byte[] yvu420sp, Bitmap bitmap) {
        if (width <= 0 || height <= 0 || yvu420sp == null || bitmap == null
                || yvu420sp.length < width * height * 3 / 2
                || bitmap.getWidth() < width || bitmap.getHeight() < height) {
            return -1;
        }
        int[] row = new int[width];
        int uvBase = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = uvBase + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int uv = uvRow + (x & ~1);
                int c = Math.max((yvu420sp[y * width + x] & 0xff) - 16, 0) * 1192;
                int v = (yvu420sp[uv] & 0xff) - 128;
                int u = (yvu420sp[uv + 1] & 0xff) - 128;
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                row[x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        return 0;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
