package zte.com.cn.camera;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The host's media store for tests: one table a media type, whose columns grow with what is
 * inserted. Rows are addressed as content://media/external/&lt;type&gt;/media[/id].
 */
public class MediaProvider extends ContentProvider {
    /**
     * Opened by create(null), so it lives in memory only and a new provider instance starts empty.
     */
    private SQLiteDatabase mDb;

    public static void install() {
        // Registers under the authority media, the one MediaStore URIs such as
        // Images.Media.EXTERNAL_CONTENT_URI use, so ContentResolver calls made by the app reach
        // this class.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri) {
        String table = uri.getPathSegments().get(1);
        mDb.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY)");
        return table;
    }

    private String where(Uri uri, String selection) {
        // An id follows media only when there are four or more segments: .../images/media/7 gives
        // _id=7, and selection x=? becomes _id=7 AND (x=?). The parentheses keep an OR in the
        // selection inside the id test.
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String id = "_id=" + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        for (String column : values.keySet()) {
            // Read from rows: the column names of a cached statement miss columns added since.
            Cursor cursor = mDb.rawQuery("SELECT 1 FROM pragma_table_info(?) WHERE name=?", new String[] {table, column});
            boolean present = cursor.getCount() > 0;
            cursor.close();
            if (!present) {
                // The column is added without a type, so SQLite keeps each value with the type it
                // arrives in.
                mDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
            }
        }
        // The id SQLite assigns is appended to the URI; SQLiteDatabase.insert gives -1 when the
        // row fails, and that is appended unchanged.
        return ContentUris.withAppendedId(uri, mDb.insert(table, null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return mDb.query(table(uri), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // The mime_type of the first matching row, or null when no row matches.
        Cursor cursor = query(uri, new String[] {"mime_type"}, null, null, null);
        String type = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return type;
    }
}
