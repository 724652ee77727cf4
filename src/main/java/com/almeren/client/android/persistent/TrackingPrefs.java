/*
 * Static accessors over the private "tracking_prefs" SharedPreferences file. Every write uses
 * commit, so the value is on disk by the time the setter returns. PlacedReceiver reads the app key
 * from here to start the SDK again in a new process.
 */
package com.almeren.client.android.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's own settings: the host app's key and the survey state.
 */
public class TrackingPrefs {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("tracking_prefs", Context.MODE_PRIVATE);
	}

	public static String getAppKey(Context context) {
		return getPreferences(context).getString("pref_app_key", null);
	}

	public static void setAppKey(Context context, String appKey) {
		getPreferences(context).edit().putString("pref_app_key", appKey).commit();
	}

	static void recordSurveyCheck(Context context) {
		// Stores wall-clock milliseconds, not elapsed realtime, so the value is comparable across
		// reboots.
		getPreferences(context).edit().putLong("pref_survey_check", System.currentTimeMillis()).commit();
	}

	static void setSurveyStatus(Context context, boolean active) {
		getPreferences(context).edit().putBoolean("pref_survey_status", active).commit();
	}
}
