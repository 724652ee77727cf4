package com.garsaza.superdupermms.mms.transaction;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

/**
 * Does the work SmsReceiver hands on: a received SMS is stored in the inbox, and
 * SEND_INACTIVE_MESSAGE sends the queued messages. An intent with no action only wakes it.
 */
public class SmsReceiverService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (SmsReceiver.ACTION_SEND_INACTIVE_MESSAGE.equals(action)) {
            sendQueuedMessages();
        } else if (Sms.Intents.SMS_DELIVER_ACTION.equals(action)) {
            storeReceivedMessage(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The parts of one received SMS become one inbox row.
     */
    private void storeReceivedMessage(Intent intent) {
        SmsMessage[] parts = Sms.Intents.getMessagesFromIntent(intent);
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            body.append(part.getDisplayMessageBody());
        }
        ContentValues values = new ContentValues();
        values.put(Sms.ADDRESS, parts[0].getDisplayOriginatingAddress());
        values.put(Sms.BODY, body.toString());
        values.put(Sms.DATE, System.currentTimeMillis());
        values.put(Sms.READ, 0);
        getContentResolver().insert(Sms.Inbox.CONTENT_URI, values);
    }

    /**
     * Each queued message goes out through SmsManager, oldest first, and moves to the sent box.
     */
    private void sendQueuedMessages() {
        Cursor cursor = getContentResolver().query(Sms.CONTENT_URI,
                new String[] {Sms._ID, Sms.ADDRESS, Sms.BODY}, Sms.TYPE + " = ?",
                new String[] {String.valueOf(Sms.MESSAGE_TYPE_QUEUED)}, Sms.DATE);
        try {
            while (cursor.moveToNext()) {
                SmsManager.getDefault().sendTextMessage(cursor.getString(1), null,
                        cursor.getString(2), null, null);
                ContentValues values = new ContentValues();
                values.put(Sms.TYPE, Sms.MESSAGE_TYPE_SENT);
                getContentResolver().update(
                        ContentUris.withAppendedId(Sms.CONTENT_URI, cursor.getLong(0)),
                        values, null, null);
            }
        } finally {
            cursor.close();
        }
    }
}
