package zte.com.cn.camera.cinemagraph;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.File;

/**
 * MediaStore rows for files this package saves.
 */
public class MediaProviderUtils {

    /** Adds an external image row for the file at path; returns its Uri, or null. */
    public static Uri addImageExternal(ContentResolver cr, String path, String mimeType,
                                       int orientation) {
        File file = new File(path);
        String name = file.getName();
        ContentValues values = new ContentValues(7);
        values.put(ImageColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(ImageColumns.DISPLAY_NAME, name);
        values.put(ImageColumns.DATE_TAKEN, file.lastModified());
        values.put(ImageColumns.MIME_TYPE, mimeType);
        values.put(ImageColumns.ORIENTATION, orientation);
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.SIZE, file.length());
        return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The content Uri of the external image row whose file is path, or null if none. */
    public static Uri getExternalImageContentUri(ContentResolver cr, String path) {
        Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, new String[] {ImageColumns._ID},
                ImageColumns.DATA + "=?", new String[] {path}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst()
                    ? ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))
                    : null;
        } finally {
            cursor.close();
        }
    }
}
