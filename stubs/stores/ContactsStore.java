package stores;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/*
 * Stand-in for Android's contacts store (authority ContactsContract.AUTHORITY), which
 * Robolectric does not have. Runs and tests register it:
 * Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY).
 * It keeps the phone rows (display_name, data1) inserted through Phone.CONTENT_URI and answers
 * Phone.CONTENT_FILTER_URI lookups: the rows whose name or number holds the text, by name, at
 * most the "limit" query parameter.
 */
public class ContactsStore extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String text = "%" + uri.getLastPathSegment() + "%";
        return mDb.query("phones", projection, "display_name LIKE ? OR data1 LIKE ?",
                new String[] {text, text}, null, null, "display_name",
                uri.getQueryParameter(ContactsContract.LIMIT_PARAM_KEY));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert("phones", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
