/*
 * Thin static wrapper over android.util.Log in which every method writes only when
 * BuildConfig.DEBUG is true, so release builds log nothing. The warn overloads join their
 * arguments into one warning line through log or logError, and warn(String, String) reaches
 * logError with a null throwable. debug goes through log, while info calls Log.i directly.
 */
package com.almeren.client.android.persistent;

import android.util.Log;

/**
 * Wrapper to make it convenient for debug only log statements
 */
class Log2 {

	public static void warn(String tag, Object obj) {
		log(tag, obj);
	}
	
	public static void warn(String tag, Object obj, Object obj2) {
        log(tag, obj, obj2);
    }

    public static void warnWithError(String tag, Object obj, Object obj2, Throwable t) {
        logError(tag, t, obj, obj2);
    }

    public static void warnWithError(String tag, Object obj, Throwable t) {
        logError(tag, t, obj);
    }

	public static void debug(String tag, String msg) { 
		if (BuildConfig.DEBUG) {
			log(tag, msg);
		}
	}

	private static void logError(String tag, Throwable t, Object... obj) {
		if (BuildConfig.DEBUG) {
            StringBuilder sb = new StringBuilder("> ");
            for (Object o : obj) {
                if (o instanceof String) {
                    sb.append((String)o);
                }
                sb.append(" ");
            }
            Log.w(tag, sb.toString(), t);
		}
	}

	/**
	 * Starts from "> " and adds a space after every argument, but only String arguments add their
	 * text: log("T", "a", 5, "b") writes "> a  b ".
	 */
	private static void log(String tag, Object... obj) {
		if (BuildConfig.DEBUG) {
		    StringBuilder sb = new StringBuilder("> ");
		    for (Object o : obj) {
		        if (o instanceof String) {
		            sb.append((String)o);
		        }
		        sb.append(" ");
		    }
		    Log.w(tag, sb.toString());
		}
	}

	public static void info(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

    public static void warn(String tag, String msg) {
        warnWithError(tag, msg, null);
	}
	
}
