package zte.com.cn.camera.morphopanorama;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the panorama and cinemagraph screens.
 */
public class FileOperator {
    private static final String TAG = "FileOperator";

    /**
     * Deletes everything inside dir, subdirectories included; dir itself stays. Returns false
     * when something could not be deleted.
     */
    public static boolean cleanDir(File dir) {
        File[] files = (dir == null) ? null : dir.listFiles();
        if (files == null) {
            return false;
        }
        boolean ok = true;
        for (File file : files) {
            if (file.isDirectory() && !cleanDir(file)) {
                ok = false;
            }
            if (!file.delete()) {
                ok = false;
            }
        }
        return ok;
    }

    /** Copies src to dst, replacing dst. Returns false on any I/O error. */
    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogFilter.e(TAG, "copyFile " + src + " -> " + dst + ": " + e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                LogFilter.e(TAG, "copyFile close: " + e);
            }
        }
    }
}
