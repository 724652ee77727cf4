package com.flurry.android;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Flurry analytics agent (an analytics service, not rebuilt here): it keeps
 * each error it is given.
 */
public final class FlurryAgent {
    /** Each onError call as {errorId, message, errorClass}, oldest first. */
    public static final List<String[]> errors = new ArrayList<>();

    public static void onError(String errorId, String message, String errorClass) {
        errors.add(new String[] {errorId, message, errorClass});
    }
}
