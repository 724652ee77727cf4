/*
 * Drives the templates content provider through a ContentResolver. One test runs a full insert,
 * list, type, update, read and delete cycle on Template.CONTENT_URI. The other checks that URIs
 * the provider does not match are refused with IllegalArgumentException. The exact counts assume
 * the table holds nothing before the test's own inserts.
 */
package com.garsaza.superdupermms.mms.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garsaza.superdupermms.CopyOfAppConsts.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplatesProviderTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void templatesAreInsertedListedReadUpdatedAndDeleted() {
        Uri first = mResolver.insert(Template.CONTENT_URI, text("On my way"));
        Uri second = mResolver.insert(Template.CONTENT_URI, text("Call me"));
        assertEquals(2, count(Template.CONTENT_URI));
        // The directory URI must report the dir MIME type, and a URI ending in an inserted id must
        // report the item type.
        assertEquals("vnd.android.cursor.dir/vnd.garsaza.template", mResolver.getType(Template.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.garsaza.template", mResolver.getType(second));

        // Updating through an id URI must change exactly one row, the one that id names.
        assertEquals(1, mResolver.update(second, text("Call me later"), null, null));
        Cursor one = mResolver.query(second, new String[] {Template.TEXT}, null, null, null);
        assertTrue(one.moveToNext());
        assertEquals("Call me later", one.getString(0));
        assertFalse(one.moveToNext());
        one.close();

        assertEquals(1, mResolver.delete(first, null, null));
        assertEquals(1, count(Template.CONTENT_URI));
        // Querying the id of a deleted row gives an empty cursor rather than an error.
        assertEquals(0, count(first));
    }

    @Test
    public void unknownUrisAndInsertsByIdAreRefused() {
        // A non-numeric last segment such as "x" matches neither the directory pattern nor the id
        // pattern.
        Uri unknown = Uri.withAppendedPath(Template.CONTENT_URI, "x");
        assertThrows(IllegalArgumentException.class, () -> mResolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> mResolver.delete(unknown, null, null));
        // Insert accepts only the directory URI, even though query, update and delete accept id
        // URIs.
        assertThrows(IllegalArgumentException.class, () -> mResolver.insert(ContentUris.withAppendedId(Template.CONTENT_URI, 1), text("x")));
    }

    /**
     * Closes the cursor before returning, so repeated counts leave no cursors open.
     */
    private int count(Uri uri) {
        Cursor cursor = mResolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static ContentValues text(String text) {
        ContentValues values = new ContentValues();
        values.put(Template.TEXT, text);
        return values;
    }
}
