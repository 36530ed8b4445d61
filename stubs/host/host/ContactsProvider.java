// Stand-in for the phone's contacts provider (authority com.android.contacts), which is part of the
// phone and not here: an SQLite database with just the tables and columns the app reads and writes
// (contacts, raw_contacts, data). A test registers it under that authority, as the phone has it.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    private static final List<String> TABLES = Arrays.asList("contacts", "data", "raw_contacts");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // An in-memory database, so every onCreate starts empty, unlike the phone's provider,
        // whose rows persist.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " custom_ringtone TEXT, starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
                + " last_time_contacted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " dirty INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, is_super_primary INTEGER DEFAULT 0, data15 BLOB)");
        return true;
    }

    /** content://com.android.contacts/TABLE or .../TABLE/ID */
    private static String table(Uri uri) {
        String name = uri.getPathSegments().get(0);
        if (!TABLES.contains(name)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return name;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 1) {
            return db.update(table(uri), values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives no MIME type, unlike the phone's provider, which returns contact types.
        return null;
    }
}
