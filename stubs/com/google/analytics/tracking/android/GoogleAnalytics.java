package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Google Analytics v3's entry point (an analytics service, not rebuilt here): it
 * keeps what it is given and sends nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Map<String, Tracker> mTrackers = new HashMap<>();
    private final Logger mLogger = new Logger();
    boolean mDryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** One tracker per tracking id. */
    public Tracker getTracker(String trackingId) {
        return mTrackers.computeIfAbsent(trackingId, Tracker::new);
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    public Logger getLogger() {
        return mLogger;
    }
}
