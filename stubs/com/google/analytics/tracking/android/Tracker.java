package com.google.analytics.tracking.android;

/* Stand-in for Google Analytics v3's tracker (an analytics service, not rebuilt here). */
public class Tracker {
    final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }
}
