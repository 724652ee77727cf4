/*
 * Feeds SMS into the app the way the host app and the system would, then reads the results from
 * SmsStore, a test provider registered under the "sms" authority. Received PDUs go through the
 * SDSms callback and the SmsReceiverService it starts. Queued messages are sent at start-up
 * through the shadowed SmsManager. Service work runs only when runStartedServices builds and
 * starts the service for each recorded intent, so every test calls it before checking the store.
 */
package com.garsaza.superdupermms.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;

import com.garsaza.superdupermms.mms.GoTxtmeApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager;

import stores.SmsStore;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // Without a provider under "sms", the Telephony URIs used below would resolve to nothing.
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void smsFromTheSdsmsCallbackIsStoredInTheInbox() throws Exception {
        // GSM SMS-DELIVER PDUs: "Hello there" from 5551234, "See you at 8" from 5559876.
        GoTxtmeApp.getSDSmsManager().onSmsReceived(
                smsIntent("00040781551532F40000421010214365000BC8329BFD06D1D1657919"));
        GoTxtmeApp.getSDSmsManager().onSmsReceived(
                smsIntent("00040781559578F60000421010214365000CD37219947FD741613A0807"));
        runStartedServices();

        // Sorting by _ID returns the rows in insert order, so the first row must be the first
        // message received.
        Cursor inbox = mResolver.query(Sms.Inbox.CONTENT_URI,
                new String[] {Sms.ADDRESS, Sms.BODY}, null, null, Sms._ID);
        assertEquals(2, inbox.getCount());
        inbox.moveToNext();
        assertEquals("5551234", inbox.getString(0));
        assertEquals("Hello there", inbox.getString(1));
        inbox.moveToNext();
        assertEquals("5559876", inbox.getString(0));
        assertEquals("See you at 8", inbox.getString(1));
        inbox.close();
    }

    @Test
    public void sendInactiveMessageAtStartUpSendsOnlyTheQueuedMessages() {
        // Adds one row through the queued path and one received message; only the first may be
        // sent.
        mResolver.insert(Uri.withAppendedPath(Sms.CONTENT_URI, "queued"), message("5550001", "queued"));
        mResolver.insert(Sms.Inbox.CONTENT_URI, message("5550002", "received"));
        shadowOf(Looper.getMainLooper()).idle();
        // The queued message is sent only when the service runs for the start-up's
        // SEND_INACTIVE_MESSAGE intent.
        runStartedServices();

        ShadowSmsManager.TextSmsParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550001", sent.getDestinationAddress());
        assertEquals("queued", sent.getText());
        // After sending, no row may keep the queued type, and its body must appear in the Sent
        // box.
        Cursor queued = mResolver.query(Sms.CONTENT_URI, null, Sms.TYPE + " = ?",
                new String[] {String.valueOf(Sms.MESSAGE_TYPE_QUEUED)}, null);
        assertFalse(queued.moveToNext());
        queued.close();
        Cursor sentBox = mResolver.query(Sms.Sent.CONTENT_URI, new String[] {Sms.BODY}, null, null, null);
        sentBox.moveToNext();
        assertEquals("queued", sentBox.getString(0));
        sentBox.close();
    }

    private static Intent smsIntent(String pduHex) {
        // Two hex digits make one byte, so the array has half the string's length; an odd trailing
        // digit is ignored.
        byte[] pdu = new byte[pduHex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            // Parsing in base 16 gives 0 to 255, and the cast wraps values above 127, e.g. "F4" is
            // 244 and becomes -12.
            pdu[i] = (byte) Integer.parseInt(pduHex.substring(2 * i, 2 * i + 2), 16);
        }
        // Shaped like the system's SMS_DELIVER broadcast: a "pdus" array holding one byte array,
        // and "format" set to 3gpp.
        return new Intent(Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp");
    }

    private static ContentValues message(String address, String body) {
        ContentValues values = new ContentValues();
        values.put(Sms.ADDRESS, address);
        values.put(Sms.BODY, body);
        return values;
    }

    /** Runs the service for each intent the app started it with, as Android would. */
    private static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedService removes each start it returns, so the loop ends once none are
        // left; starts made by a service while it runs are picked up by the same loop.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            // A new service instance is created for each intent and given start id 1.
            Robolectric.buildService(SmsReceiverService.class, intent).create().startCommand(0, 1);
        }
    }
}
