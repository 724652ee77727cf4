package com.garsaza.superdupermms;

import static org.junit.Assert.assertArrayEquals;

import com.flurry.android.FlurryAgent;

import org.junit.Test;

public class ErrorReportingTest {
    @Test
    public void flurryGetsNullSafeValuesCutTo255Characters() {
        String longMessage = "m".repeat(300);
        ErrorReporting.onErrorFlurry(null, longMessage, "IOException");
        assertArrayEquals(new String[] {"", longMessage.substring(0, 255), "IOException"},
                FlurryAgent.errors.get(FlurryAgent.errors.size() - 1));
    }
}
