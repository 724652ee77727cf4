/*
 * All reads and writes go through one SQLiteOpenHelper on templates.db. For a single-template URI,
 * the selection and selectionArgs helpers add "_id = ?" bound to the URI's last path segment, so
 * query, update and delete treat an item URI the same way. match throws IllegalArgumentException
 * for any URI the matcher does not know, and every public method except onCreate reaches it
 * through these helpers or directly.
 */
package com.garsaza.superdupermms.mms.templates;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.garsaza.superdupermms.CopyOfAppConsts;
import com.garsaza.superdupermms.CopyOfAppConsts.Template;

/**
 * The message templates, one row of _id and text each, under templates (all) and
 * templates/&lt;id&gt; (one). CopyOfAppConsts is first read by a request, not by onCreate: the
 * provider is created before GoTxtmeApp.onCreate gives SDSmsManager the context it reads.
 */
public class TemplatesProvider extends ContentProvider {
    private static final String TABLE = "templates";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // The helper opens nothing here: the file is created, and onCreate below runs, on the
        // first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new SQLiteOpenHelper(getContext(), "templates.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // INTEGER PRIMARY KEY makes _id the rowid, so a row inserted without an _id gets
                // the next id.
                db.execSQL("CREATE TABLE " + TABLE + " (" + Template._ID + " INTEGER PRIMARY KEY, "
                        + Template.TEXT + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // For an unknown URI, the selection helpers throw before any query runs.
        return mOpenHelper.getReadableDatabase().query(TABLE, projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the collection URI accepts inserts; an item URI is refused here.
        if (match(uri) != CopyOfAppConsts.TEMPLATES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        // The returned URI is built on Template.CONTENT_URI, not on the URI of the request.
        return ContentUris.withAppendedId(Template.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE, values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // The collection URI gets the directory MIME type, and the single-template URI gets the
        // item type.
        return (match(uri) == CopyOfAppConsts.TEMPLATES ? ContentResolver.CURSOR_DIR_BASE_TYPE
                : ContentResolver.CURSOR_ITEM_BASE_TYPE) + "/" + CopyOfAppConsts.TemplatesProvider_TYPE;
    }

    private static int match(Uri uri) {
        int match = CopyOfAppConsts.sMatcher_TemplatesProvider.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String selection(Uri uri, String selection) {
        // concatenateWhere joins the two clauses with AND. For example, "text LIKE ?" on
        // templates/5 becomes "(text LIKE ?) AND (_id = ?)", and a null selection becomes just
        // "_id = ?".
        return match(uri) == CopyOfAppConsts.TEMPLATE_ID
                ? DatabaseUtils.concatenateWhere(selection, Template._ID + " = ?") : selection;
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        // The id goes after the caller's arguments, matching the placeholder order that selection
        // builds. For templates/5 with args ["%hi%"], the result is ["%hi%", "5"].
        return match(uri) == CopyOfAppConsts.TEMPLATE_ID ? DatabaseUtils.appendSelectionArgs(
                selectionArgs, new String[] {uri.getLastPathSegment()}) : selectionArgs;
    }
}
