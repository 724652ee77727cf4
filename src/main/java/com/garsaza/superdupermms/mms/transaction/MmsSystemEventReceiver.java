package com.garsaza.superdupermms.mms.transaction;

import android.content.Context;
import android.content.Intent;

public class MmsSystemEventReceiver {
    /**
     * Starts SmsReceiverService with no work, so it is running when work is handed to it.
     */
    public static void wakeUpService(Context context) {
        context.startService(new Intent(context, SmsReceiverService.class));
    }
}
