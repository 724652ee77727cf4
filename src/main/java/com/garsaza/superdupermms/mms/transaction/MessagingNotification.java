package com.garsaza.superdupermms.mms.transaction;

import android.content.Context;

/**
 * Keeps the application context that GoTxtmeApp.onCreate gives it at start-up.
 */
public class MessagingNotification {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
