/*
 * Tests the recipient suggestions of ChipsRecipientAdapter against ContactsStore, a test provider
 * registered under the contacts authority. Contacts are inserted as phone rows, the adapter's
 * filter runs on a typed text, and the rows, views and count it then offers are checked. The
 * filter helper bridges the filter's background work and the main looper, where the results are
 * delivered.
 */
package com.garsaza.superdupermms.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stores.ContactsStore;

@RunWith(RobolectricTestRunner.class)
public class ChipsRecipientAdapterTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ChipsRecipientAdapter mAdapter;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
        mAdapter = new ChipsRecipientAdapter(mContext);
    }

    @Test
    public void typedTextSuggestsTheMatchingContacts() throws Exception {
        addContact("Anna Smith", "5550101");
        addContact("Joanna Lee", "5550102");
        addContact("Bob Brown", "5550103");
        // "anna" must match both "Anna Smith" and the middle of "Joanna Lee", ignoring case, but
        // not "Bob Brown".
        filter("anna");

        assertEquals(2, mAdapter.getCount());
        // With no view to reuse, a new row is built: the title shows the name, and text1 shows the
        // number.
        View row = mAdapter.getView(0, null, new FrameLayout(mContext));
        assertEquals("Anna Smith", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        assertEquals("5550101", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Each item is an array whose first element is the display name.
        assertEquals("Joanna Lee", mAdapter.getItem(1)[0]);
    }

    @Test
    public void suggestionsStopAtThePreferredCount() throws Exception {
        // All twelve names match "sam", so the count of 10 shows that the list is capped, not
        // short of matches.
        for (int i = 0; i < 12; i++) {
            addContact("Sam " + i, "555020" + i);
        }
        filter("sam");
        assertEquals(10, mAdapter.getCount());
    }

    private void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        mContext.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /** Filters on the adapter's own filter thread and waits for the results on the main looper. */
    private void filter(String text) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        mAdapter.getFilter().filter(text, count -> done.countDown());
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each time;
        // without idling, the results would never be delivered.
        for (int i = 0; i < 500 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the results did not arrive within that time.
        assertEquals(0, done.getCount());
    }
}
