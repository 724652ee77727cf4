package com.garsaza.superdupermms.mms.layout;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Keeps the screen orientation that the message layouts follow; GoTxtmeApp hands it each
 * configuration change.
 */
public class LayoutManager {
    private static LayoutManager sInstance;

    private int mOrientation;

    private LayoutManager(Context context) {
        mOrientation = context.getResources().getConfiguration().orientation;
    }

    public static void init(Context context) {
        sInstance = new LayoutManager(context);
    }

    public static LayoutManager getInstance() {
        return sInstance;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mOrientation = newConfig.orientation;
    }
}
