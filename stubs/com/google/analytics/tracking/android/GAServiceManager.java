package com.google.analytics.tracking.android;

/*
 * Stand-in for Google Analytics v3's dispatch manager (an analytics service, not rebuilt here):
 * it keeps the dispatch period and dispatches nothing.
 */
public class GAServiceManager {
    private static final GAServiceManager sInstance = new GAServiceManager();

    int mDispatchPeriod;

    public static GAServiceManager getInstance() {
        return sInstance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        mDispatchPeriod = dispatchPeriodInSeconds;
    }
}
