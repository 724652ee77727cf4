package com.google.analytics.tracking.android;

/* Stand-in for Google Analytics v3's logger (an analytics service, not rebuilt here). */
public class Logger {
    public enum LogLevel { INFO }

    LogLevel mLogLevel;

    public void setLogLevel(LogLevel logLevel) {
        mLogLevel = logLevel;
    }
}
