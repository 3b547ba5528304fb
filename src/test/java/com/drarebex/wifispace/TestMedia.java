/*
 * Fakes the phone's media store for tests. install must run first: it creates a fresh in-memory
 * database with five tables and registers Provider under the "media" authority. add writes a real
 * file of patterned bytes under external storage and records it as a row. Provider.query maps the
 * path of a MediaStore URI to one of those tables and, when the URI ends in a number, to a single
 * row.
 */
package com.drarebex.wifispace;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Test helper: the phone's media store, as a provider under the "media" authority backed by an
 * in-memory database, so the app's MediaStore queries find the files a test puts on the phone.
 */
public final class TestMedia {
    /**
     * All tables share one column set, so any projection the app asks of any table resolves, and
     * columns that add does not fill stay NULL.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
            + " artist TEXT, album TEXT, album_id INTEGER, album_art TEXT, duration INTEGER, _size INTEGER,"
            + " date_added INTEGER, date_modified INTEGER, mime_type TEXT, bucket_display_name TEXT)";
    /**
     * Static and replaced by each install, so rows never carry over between tests; add and row
     * need install to have run.
     */
    private static SQLiteDatabase db;

    private TestMedia() {
    }

    /** Registers the provider; call once per test before the app queries. */
    public static void install() {
        // A null path gives an in-memory database that starts empty.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio", "albums", "files"}) {
            db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
        }
        Robolectric.setupContentProvider(Provider.class, "media");
    }

    /** A file of the given size under the phone's external storage, with its media row. */
    public static File add(String table, String path, int size, String mimeType, long modifiedSeconds)
            throws IOException {
        File file = TestBox.write(new File(Environment.getExternalStorageDirectory(), path), size);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        // Strips only the last extension, e.g. "clip.v1.mp4" becomes "clip.v1".
        values.put("title", file.getName().replaceAll("\\.[^.]*$", ""));
        values.put("_size", size);
        values.put("date_added", modifiedSeconds);
        values.put("date_modified", modifiedSeconds);
        values.put("mime_type", mimeType);
        // The bucket is the parent folder's name, e.g. "DCIM/Camera/x.jpg" gives "Camera".
        values.put("bucket_display_name", file.getParentFile().getName());
        row(table, values);
        return file;
    }

    /** Inserts a row as it is, e.g. extra audio columns (artist, album, duration). */
    public static long row(String table, ContentValues values) {
        // SQLiteDatabase.insert returns the new _id, or -1 when the insert fails.
        return db.insert(table, null, values);
    }

    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            List<String> segments = uri.getPathSegments();
            String last = segments.get(segments.size() - 1);
            String id = TextUtils.isDigitsOnly(last) ? last : null;
            String kind = segments.get(1);
            // "file" maps to the files table, and audio URIs whose third segment is "albums" map
            // to the albums table. Any other kind is used as the table name as it stands.
            String table = "file".equals(kind) ? "files"
                    : "audio".equals(kind) && segments.get(2).equals("albums") ? "albums" : kind;
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(table);
            if (id != null) {
                // The id is restricted with AND alongside the app's own selection, and parsing it
                // as a long keeps the clause numeric.
                builder.appendWhere("_id = " + Long.parseLong(id));
            }
            return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes through the resolver store nothing; rows come only from add and row.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
