/*
 * Wraps android.util.Log so that info, debug, verbose, warning and error messages are written only
 * while AgentConfig.debug is true; logErrorAndThrow also logs when debug is false. Overloads with
 * one or two message objects funnel into private varargs helpers that concatenate them, and
 * overloads without a tag use one fixed default tag. If a Log call throws a RuntimeException, the
 * same text goes to standard output with a level prefix instead, so that exception does not reach
 * the caller.
 */
package com.almeren.client.android;

import android.util.Log;

class AgentLog {
    private static void logInfoInternal(String TAG, Object... messages) {
        // With debug false, info, debug, verbose and warning calls do nothing and the arguments are
        // not even joined.
        if (AgentConfig.debug) {
            try {
                Log.i(TAG, joinArguments(messages));
            } catch (RuntimeException e) {
                System.out.println("LOG I: " + TAG + ": " + joinArguments(messages));
            }
        }
    }

    public static void logInfo(String TAG, Object message1, Object message2) {
        logInfoInternal(TAG, message1, message2);
    }

    public static void logInfo(String TAG, Object message) {
        logInfoInternal(TAG, message);
    }

    public static void logInfo(String msg) {
        logInfo("LocusSdk", msg);
    }

    public static void logDebug(String msg) {
        logDebug("LocusSdk", msg);
    }

    public static void logError(String msg) {
        logError("LocusSdk", msg);
    }

    private static void logDebugInternal(String TAG, Object... messages) {
        if (AgentConfig.debug) {
            try {
                Log.d(TAG, joinArguments(messages));
            } catch (RuntimeException e) {
                System.out.println("LOG D: " + TAG + ": " + joinArguments(messages));
            }
        }
    }

    public static void logDebug(String TAG, Object message) {
        logDebugInternal(TAG, message);
    }

    public static void logDebug(String TAG, Object message1, Object message2) {
        logDebugInternal(TAG, message1, message2);
    }

    public static void logVerbose(String msg) {
        logVerbose("LocusSdk", msg);
    }

    public static void logVerbose(String TAG, Object message1, Object message2) {
        logVerboseInternal(TAG, message1, message2);
    }

    public static void logVerbose(String TAG, Object message) {
        logVerboseInternal(TAG, message);
    }

    private static void logVerboseInternal(String TAG, Object... messages) {
        if (AgentConfig.debug) {
            try {
                Log.v(TAG, joinArguments(messages));
            } catch (RuntimeException e) {
                System.out.println("LOG V: " + TAG + ": " + joinArguments(messages));
            }
        }
    }

    public static void logWarning(String msg) {
        logWarning("LocusSdk", msg);
    }

    public static void logWarning(String TAG, Object message1, Object message2) {
        logWarningInternal(TAG, message1, message2);
    }

    public static void logWarning(String TAG, Object message) {
        logWarningInternal(TAG, message);
    }

    private static void logWarningInternal(String TAG, Object... messages) {
        if (AgentConfig.debug) {
            try {
                Log.w(TAG, joinArguments(messages));
            } catch (RuntimeException e) {
                System.out.println("LOG W: " + TAG + ": " + joinArguments(messages));
            }
        }
    }

    public static void logErrorAndThrow(String TAG, String message1, String message2) {
        logErrorAndThrow(TAG, joinArguments(message1, message2));
    }

    /**
     * Logs at error level in every case, under the caller's tag only when debug is set and otherwise
     * under "LocusSdk". It throws IllegalStateException only when debug is set, so release callers
     * must expect it to return.
     */
    public static void logErrorAndThrow(String TAG, String msg) {
        try {
            if (AgentConfig.debug) {
                Log.e(TAG, msg);
            } else {
                Log.e("LocusSdk", msg);
            }
        } catch (RuntimeException e) {
            System.out.println("LOG DT: " + TAG + ": " + msg);
        }

        if (AgentConfig.debug) {
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Joins the two parts, then behaves like the three-argument logError, including writing
     * nothing when debug is false.
     */
    public static void logError(String TAG, Object message1, Object message2, Throwable e) {
        logError(TAG, joinArguments(message1, message2), e);
    }

    /**
     * With e null, Log.e gets a null throwable and the fallback prints only the message. With e
     * set, the fallback adds a colon and e's getMessage text.
     */
    public static void logError(String TAG, String message, Throwable e) {
        if (AgentConfig.debug) {
            try {
                Log.e(TAG, message, e);
            } catch (RuntimeException ex) {
                System.out.println("LOG E: " + TAG + ": " + message + (e != null ? ": " + e.getMessage() : ""));
            }
        }

    }

    public static void logError(String message, Throwable e) {
        logError("LocusSdk", message, e);
    }

    /**
     * Appends each argument through StringBuilder.append(Object), with no separator, so a null
     * element becomes the text null. For example, ("Should move to second tier: ", true) gives
     * "Should move to second tier: true". A null array yields an empty string.
     */
    private static String joinArguments(Object... messages) {
        String message = "";
        if (messages != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < messages.length; i++) {
                builder.append(messages[i]);
            }
            message = builder.toString();
        }

        return message;
    }

    public static void logError(String TAG, String errorMessage) {
        // Error logs are dropped unless debug is set, unlike logErrorAndThrow.
        logError(TAG, errorMessage, null);
    }
}
