package com.garsaza.superdupermms.mms.data;

import android.content.Context;

/**
 * Keeps the application context that GoTxtmeApp.onCreate gives it at start-up.
 */
public class Conversation {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
