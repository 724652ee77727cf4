/*
 * Holds SMS rows in an in-memory SQLite table; a last path segment narrows each query, update and
 * delete to that _id if all digits, else to that box's type.
 */
package stores;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for Android's SMS store (authority "sms"), which Robolectric does not have. Runs and
 * tests register it: Robolectric.setupContentProvider(SmsStore.class, "sms"). content://sms
 * holds every message, content://sms/<box> (inbox, sent, draft, outbox, failed, queued) the
 * messages of that Telephony.Sms type, and content://sms/<id> one message.
 */
public class SmsStore extends ContentProvider {
    // The index of each box is its Telephony.Sms.MESSAGE_TYPE_* value.
    private static final List<String> BOXES =
            Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT,"
                + " date INTEGER, read INTEGER DEFAULT 0, type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A null sortOrder leaves rows unordered here, unlike Android's SMS provider, which sorts
        // newest first.
        return mDb.query("sms", projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (uri.getLastPathSegment() != null) {
            row.put(Sms.TYPE, BOXES.indexOf(uri.getLastPathSegment()));
        }
        return ContentUris.withAppendedId(Sms.CONTENT_URI, mDb.insert("sms", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update("sms", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete("sms", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Android's SMS provider returns a MIME type here; this stub returns null.
        return null;
    }

    private static String where(Uri uri, String selection) {
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            return selection;
        }
        return DatabaseUtils.concatenateWhere(selection,
                TextUtils.isDigitsOnly(segment) ? "_id = ?" : "type = ?");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            return selectionArgs;
        }
        String value = TextUtils.isDigitsOnly(segment) ? segment
                : String.valueOf(BOXES.indexOf(segment));
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {value});
    }
}
