package com.garsaza.superdupermms.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each intent it gets, a received SMS or SEND_INACTIVE_MESSAGE, to SmsReceiverService.
 * GoTxtmeApp also calls onReceive directly for the SMS that SDSmsManager delivers.
 */
public class SmsReceiver extends BroadcastReceiver {
    public static final String ACTION_SEND_INACTIVE_MESSAGE =
            "com.android.mms.transaction.SEND_INACTIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, SmsReceiverService.class));
    }
}
