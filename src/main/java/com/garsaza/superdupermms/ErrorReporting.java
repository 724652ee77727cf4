/*
 * Sends error reports to the Flurry analytics agent by passing location, message and type through
 * `StringUtils` before calling `FlurryAgent.onError`, while `onError` ignores its arguments. The
 * keys declared here are not read by any code shown.
 */
package com.garsaza.superdupermms;

import com.flurry.android.FlurryAgent;

public class ErrorReporting {
    public static final String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";
    public static final String ACRA_CRASH_REPORT_KEY = "";

    
    /**
     * Cap applied to location, message and type separately inside onErrorFlurry.
     */
    private static final int FLURRY_VALUE_LENGTH_LIMIT = 255;
    
    // Currently does nothing with the error.
    public static void onError(String location, Exception e) {
    }

    /**
     * The three arguments are converted with `convertNullToEmpty` before truncation, so a null
     * location goes through the same path as a string.
     */
    public static void onErrorFlurry(String location, String message, String type) {
          // Each reported value is cut to FLURRY_VALUE_LENGTH_LIMIT characters
        FlurryAgent.onError(
                StringUtils.truncate(StringUtils.convertNullToEmpty(location), FLURRY_VALUE_LENGTH_LIMIT),
                StringUtils.truncate(StringUtils.convertNullToEmpty(message), FLURRY_VALUE_LENGTH_LIMIT),
                StringUtils.truncate(StringUtils.convertNullToEmpty(type), FLURRY_VALUE_LENGTH_LIMIT));
    }
}
