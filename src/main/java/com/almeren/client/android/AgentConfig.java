/*
 * Keeps every tunable of the agent as a mutable static field with a built-in default, and other
 * classes read these fields directly. For example, AgentLog reads debug, and LifecycleAnalyzer
 * reads the sleep intervals, useZoning and useWifiTier. loadPreferences overwrites a subset of the
 * fields from the file opened by getPreferences. Setters that take a Context change the field and
 * commit it to that file, while setters without one change memory only. Until loadPreferences
 * runs, readers see the compiled defaults.
 */
package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;

class AgentConfig {
	/**
	 * Gates all AgentLog output except logErrorAndThrow's, and makes logErrorAndThrow throw
	 * IllegalStateException. It is never loaded from preferences, so it is false again after each
	 * process start.
	 */
	public static boolean debug = false;
	/**
	 * This field and the ones through listenTimeout are not read by loadPreferences and have no
	 * setter here, so they keep these values unless assigned directly.
	 * LifecycleAnalyzer.shouldMoveToFirstTier uses its own local constants of the same names, not
	 * gpsTimeout and networkTimeout from here.
	 */
	public static boolean debugLogging = false;
	public static boolean useCellLocation = true;
	public static int initialDelay = 0;
	public static int locationTimeout = 15000;
	public static int minLocationTime = 5000;
	public static int maxLocationTime = 60000;
	public static int gpsTimeout = 20000;
	public static int networkTimeout = 30000;
	public static int listenTimeout = 60000;
	/**
	 * Chooses which of the three high-frequency windows getHighFrequencyWindow returns. It is not
	 * persisted, so it returns to DEFAULT on restart.
	 */
	public static SleepPolicy sleepPolicy = SleepPolicy.DEFAULT;
	public static boolean lifecycleEnabled = true;
	/**
	 * Window used for DEFAULT and for any policy the switch does not match, persisted as pref_hfw.
	 * The conservative and precise variants below are persisted as pref_hfw_con and pref_hfw_pre,
	 * and each has its own setter.
	 */
	public static long highFrequencyWindow = 270000L;
	public static long highFrequencyWindowConservative = 60000L;
	public static long highFrequencyWindowPrecise = 600000L;
	public static long lowFrequencyWindow = 600000L;
	public static boolean wifiScanEnabled = true;
	public static int connectTimeout = 10000;
	public static int readTimeout = 10000;
	public static int scanCountLimit = 10;
	public static boolean locationEnabled = true;
	public static boolean wifiEnabled = false;
	public static String apiUrl = "https://api.locus.example/api/v2";
	public static String localApiUrl = "http://10.0.2.2:8080/api/v2";
	public static boolean testMode = false;
	public static long retryDelay = 5000L;
	public static long retryBackoff = 2000L;
	public static boolean essEnabled = true;
	public static boolean logModel = false;
	public static long maxGpsAccuracy = 100L;
	public static long activityLookbackInterval = 100L;
	public static long maxListeningInterval = 3600000L;
	public static long fastInterval = 30000L;
	public static long gpsInterval = 600000L;
	/**
	 * Base sleep that LifecycleAnalyzer uses in three cases: when its own interval is 0, when
	 * zoning is off or yields no known zone, and when the zone lookup throws
	 * IllegalArgumentException with debug off. setSignificantInterval is what stores it, under
	 * pref_s.
	 */
	public static long sleepInterval = 300000L;
	public static long stationarySleepInterval = 120000L;
	/**
	 * Returned by LifecycleAnalyzer.getBaseSleepTime for RESIDENTIAL and COMMERCIAL zones. Neither
	 * is loaded or has a setter, so both stay at these defaults.
	 */
	public static long residentialZoneSleepInterval = 600000L;
	public static long commercialZoneSleepInterval = 180000L;
	public static long timeoutInterval = 30000L;
	public static long vehicleSpeed = 32186L;
	public static long minSpeed = 1L;
	public static long dwellDistance = 20L;
	public static long dwellHysteresis = 50L;
	/**
	 * Caps the jittered sleep in LifecycleAnalyzer, and is also the sleep used outright near a
	 * significant place.
	 */
	public static long maxSleepInterval = 1200000L;
	/**
	 * A fixed percentage added on top of the base sleep, not a random spread. With 50, a 300000
	 * base becomes 450000 before the maxSleepInterval cap.
	 */
	public static long sleepJitterPercent = 50L;
	public static int maxRetries = 2;
	/**
	 * Stored and returned as plain text; nothing in this class parses it.
	 */
	public static String significantPlaces = "[]";
	public static boolean significantPlacesEnabled = true;
	public static boolean motionSensing = false;
	/**
	 * When true, a wifi scan that does not overlap the previous one makes LifecycleAnalyzer pick
	 * the jittered sleep ahead of every other rule.
	 */
	public static boolean useWifiTier = true;
	public static long configSyncInterval = 86400000L;
	public static boolean wifiDataEnabled = true;
	public static long wifiInterval = 1200000L;
	public static long wifiScanWindow = 180000L;
	public static boolean facebookEnabled = true;
	public static boolean restrictSync = true;
	/**
	 * An int, unlike most intervals, read and written with getInt and putInt under pref_msi. The
	 * stored type must stay int, or SharedPreferences throws ClassCastException on load.
	 */
	public static int minSyncInterval = 60000;
	public static boolean cellAssistEnabled = false;
	public static long accuracyThreshold = 200000000L;
	public static int minSampleCount = 2;
	public static int maxSampleCount = 15;
	/**
	 * Turns on ActivityRecognizer in LifecycleAnalyzer.shouldContinueSecondTier, and lets an
	 * activity state of 0 force both GPS and wifi use.
	 */
	public static boolean useActivity = false;
	/**
	 * Read when a LifecycleAnalyzer is constructed, to decide whether it creates a ZoneAnalyzer,
	 * and again each time that analyzer computes a base sleep.
	 */
	public static boolean useZoning = true;
	public static int confidenceThreshold = 80;
	public static int distanceThreshold = 500;
	public static boolean placeHistoryEnabled = false;
	public static boolean backgroundHistoryEnabled = false;
	public static boolean rateBlockingEnabled = true;
	public static boolean usageOptOut = false;
	public static long dataRetentionPeriod = 172800000L;
	public static long dataUploadInterval = 1209600000L;
	/**
	 * Zone distance in meters below which a centroid counts as commercial; it must stay under
	 * distanceThreshold.
	 */
	public static int commercialDistance = 100;
	/** Spectral magnitude below which ActivityRecognizer calls the device stationary. */
	public static int stationaryMagnitude = 2;
	/** Accelerometer readings per second that ActivityRecognizer needs. */
	public static int minSampleRate = 10;
	/** How long the lifecycle sleeps outside the covered area: one day. */
	public static long uncoveredSleepInterval = 86400000L;
	/** Turns on the agent's own android.util.Log messages. */
	public static boolean logEnabled = false;

	AgentConfig() {

	}

	/**
	 * Maps sleepPolicy to its window. CONSERVATIVE gives highFrequencyWindowConservative (60000 by
	 * default), PRECISE gives highFrequencyWindowPrecise (600000), and DEFAULT or anything else
	 * gives highFrequencyWindow (270000). A null sleepPolicy makes the switch throw
	 * NullPointerException.
	 */
	public static long getHighFrequencyWindow() {
		switch (sleepPolicy) {
		case CONSERVATIVE:
			return highFrequencyWindowConservative;
		case PRECISE:
			return highFrequencyWindowPrecise;
		case DEFAULT:
		default:
			return highFrequencyWindow;
		}
	}

	/**
	 * Each getter passes the field's current value as its default, so a missing key leaves the
	 * field as it is and a second call changes nothing. Each getter's type must match the type
	 * stored under that key, since SharedPreferences throws ClassCastException on a mismatch.
	 * Fields with no key here, such as debug, sleepPolicy or the zone sleep intervals, are left
	 * alone.
	 */
	public static void loadPreferences(Context context) {
		SharedPreferences prefs = getPreferences(context);
		maxGpsAccuracy = prefs.getLong("pref_a", maxGpsAccuracy);
		maxListeningInterval = prefs.getLong("pref_c", maxListeningInterval);
		fastInterval = prefs.getLong("pref_f", fastInterval);
		gpsInterval = prefs.getLong("pref_g", gpsInterval);
		sleepInterval = prefs.getLong("pref_s", sleepInterval);
		stationarySleepInterval = prefs.getLong("pref_ss", stationarySleepInterval);
		timeoutInterval = prefs.getLong("pref_t", timeoutInterval);
		vehicleSpeed = prefs.getLong("pref_v", vehicleSpeed);
		dwellDistance = prefs.getLong("pref_d", dwellDistance);
		dwellHysteresis = prefs.getLong("pref_d_h", dwellHysteresis);
		maxSleepInterval = prefs.getLong("pref_s_max", maxSleepInterval);
		sleepJitterPercent = prefs.getLong("pref_r", sleepJitterPercent);
		minSpeed = prefs.getLong("pref_l", minSpeed);
		configSyncInterval = prefs.getLong("pref_config_sync_interval", configSyncInterval);
		restrictSync = prefs.getBoolean("pref_restrict_sync", restrictSync);
		wifiDataEnabled = prefs.getBoolean("pref_wifi_data", wifiDataEnabled);
		wifiInterval = prefs.getLong("pref_wifi_interval", wifiInterval);
		facebookEnabled = prefs.getBoolean("pref_facebook", facebookEnabled);
		minSyncInterval = prefs.getInt("pref_msi", minSyncInterval);
		scanCountLimit = prefs.getInt("pref_sccrl", scanCountLimit);
		highFrequencyWindow = prefs.getLong("pref_hfw", highFrequencyWindow);
		highFrequencyWindowConservative = prefs.getLong("pref_hfw_con", highFrequencyWindowConservative);
		highFrequencyWindowPrecise = prefs.getLong("pref_hfw_pre", highFrequencyWindowPrecise);
		significantPlaces = prefs.getString("pref_sig_pl", significantPlaces);
		significantPlacesEnabled = prefs.getBoolean("pref_hw", significantPlacesEnabled);
		motionSensing = prefs.getBoolean("pref_ms", motionSensing);
		logModel = prefs.getBoolean("pref_log_model", logModel);
		cellAssistEnabled = prefs.getBoolean("pref_ca", cellAssistEnabled);
		accuracyThreshold = prefs.getLong("pref_at", accuracyThreshold);
		essEnabled = prefs.getBoolean("pref_ess", essEnabled);
		useWifiTier = prefs.getBoolean("pref_use_wifi_tier", useWifiTier);
		useActivity = prefs.getBoolean("pref_use_activity", useActivity);
		useZoning = prefs.getBoolean("pref_use_zoning", useZoning);
		placeHistoryEnabled = prefs.getBoolean("pref_ph", placeHistoryEnabled);
		backgroundHistoryEnabled = prefs.getBoolean("pref_bh", backgroundHistoryEnabled);
		rateBlockingEnabled = prefs.getBoolean("pref_rbl", rateBlockingEnabled);
		usageOptOut = prefs.getBoolean("pref_uso", usageOptOut);
		dataUploadInterval = prefs.getLong("pref_dui", dataUploadInterval);
		wifiEnabled = prefs.getBoolean("pref_enable_wifi", wifiEnabled);
	}

	/**
	 * Every Context setter follows this order: it assigns the static field first, then commits the
	 * same value. commit writes to disk before it returns, so each call costs a synchronous file
	 * write, and the field already holds the new value whatever commit returns.
	 */
	public static void setScanCountLimit(Context context, int scanCountLimit) {
		AgentConfig.scanCountLimit = scanCountLimit;
		getPreferences(context).edit().putInt("pref_sccrl", scanCountLimit).commit();
	}

	// stores the value only when none is stored yet or when mock is set
	public static void setMinSyncInterval(Context context, int minSyncInterval, boolean mock) {
		// -1 is the not-stored marker, since a missing key reads as -1; a stored value of -1 is
		// therefore overwritten as well. When the write is skipped, the field keeps what
		// loadPreferences loaded.
		if (getPreferences(context).getInt("pref_msi", -1) == -1 || mock) {
			getPreferences(context).edit().putInt("pref_msi", minSyncInterval).commit();
			AgentConfig.minSyncInterval = minSyncInterval;
		}
	}

	public static void setMaxGpsAccuracy(Context context, long accuracy) {
		maxGpsAccuracy = accuracy;
		getPreferences(context).edit().putLong("pref_a", accuracy).commit();
	}

	public static void setSignificantPlaces(Context context, String significantPlaces) {
		AgentConfig.significantPlaces = significantPlaces;
		getPreferences(context).edit().putString("pref_sig_pl", significantPlaces).commit();
	}

	/**
	 * Every read and write in this class goes through this one file, opened with MODE_PRIVATE so
	 * that other apps cannot read it.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("client_config_prefs", Context.MODE_PRIVATE);
	}

	public static void setMaxListeningInterval(Context context, long maxListeningInterval) {
		AgentConfig.maxListeningInterval = maxListeningInterval;
		getPreferences(context).edit().putLong("pref_c", maxListeningInterval).commit();
	}

	public static void setWifiDataEnabled(Context context, boolean wifiDataEnabled) {
		AgentConfig.wifiDataEnabled = wifiDataEnabled;
		getPreferences(context).edit().putBoolean("pref_wifi_data", wifiDataEnabled).commit();
	}

	public static void setFastInterval(Context context, long fastInterval) {
		AgentConfig.fastInterval = fastInterval;
		getPreferences(context).edit().putLong("pref_f", fastInterval).commit();
	}

	public static void setGpsInterval(Context context, long gpsInterval) {
		AgentConfig.gpsInterval = gpsInterval;
		getPreferences(context).edit().putLong("pref_g", gpsInterval).commit();
	}

	/**
	 * Despite the method name, this writes sleepInterval and its key pref_s, the base sleep that
	 * LifecycleAnalyzer falls back to.
	 */
	public static void setSignificantInterval(Context context, long significantInterval) {
		sleepInterval = significantInterval;
		getPreferences(context).edit().putLong("pref_s", significantInterval).commit();
	}

	public static void setSignificantPlacesEnabled(Context context, boolean significantPlacesEnabled) {
		AgentConfig.significantPlacesEnabled = significantPlacesEnabled;
		getPreferences(context).edit().putBoolean("pref_hw", significantPlacesEnabled).commit();
	}

	public static void setMotionSensing(Context context, boolean b) {
		motionSensing = b;
		getPreferences(context).edit().putBoolean("pref_ms", b).commit();
	}

	public static void setTimeoutInterval(Context context, long timeoutInterval) {
		AgentConfig.timeoutInterval = timeoutInterval;
		getPreferences(context).edit().putLong("pref_t", timeoutInterval).commit();
	}

	public static void setLogModel(Context context, boolean logModel) {
		AgentConfig.logModel = logModel;
		getPreferences(context).edit().putBoolean("pref_log_model", logModel).commit();
	}

	public static void setVehicleSpeed(Context context, long vehicleSpeed) {
		AgentConfig.vehicleSpeed = vehicleSpeed;
		getPreferences(context).edit().putLong("pref_v", vehicleSpeed).commit();
	}

	public static void setCellAssistEnabled(Context context, boolean enabled) {
		cellAssistEnabled = enabled;
		getPreferences(context).edit().putBoolean("pref_ca", enabled).commit();
	}

	public static void setMinSpeed(Context context, long minSpeed) {
		AgentConfig.minSpeed = minSpeed;
		getPreferences(context).edit().putLong("pref_l", minSpeed).commit();
	}

	public static void setSleepJitterPercent(Context context, long sleepJitterPercent) {
		AgentConfig.sleepJitterPercent = sleepJitterPercent;
		getPreferences(context).edit().putLong("pref_r", sleepJitterPercent).commit();
	}

	public static void setEssEnabled(Context context, boolean enabled) {
		essEnabled = enabled;
		getPreferences(context).edit().putBoolean("pref_ess", enabled).commit();
	}

	public static void setDwellDistance(Context context, long dwellDistance) {
		AgentConfig.dwellDistance = dwellDistance;
		getPreferences(context).edit().putLong("pref_d", dwellDistance).commit();
	}

	public static void setUseWifiTier(Context context, boolean useWifiTier) {
		AgentConfig.useWifiTier = useWifiTier;
		getPreferences(context).edit().putBoolean("pref_use_wifi_tier", useWifiTier).commit();
	}

	public static void setDwellHysteresis(Context context, long dwellHysteresis) {
		AgentConfig.dwellHysteresis = dwellHysteresis;
		getPreferences(context).edit().putLong("pref_d_h", dwellHysteresis).commit();
	}

	public static void setUseActivity(Context context, boolean useActivity) {
		AgentConfig.useActivity = useActivity;
		getPreferences(context).edit().putBoolean("pref_use_activity", useActivity).commit();
	}

	public static void setMaxSleepInterval(Context context, long maxSleepInterval) {
		AgentConfig.maxSleepInterval = maxSleepInterval;
		getPreferences(context).edit().putLong("pref_s_max", maxSleepInterval).commit();
	}

	public static void setUseZoning(Context context, boolean useZoning) {
		AgentConfig.useZoning = useZoning;
		getPreferences(context).edit().putBoolean("pref_use_zoning", useZoning).commit();
	}

	public static void setConfigSyncInterval(Context context, long configSyncInterval) {
		AgentConfig.configSyncInterval = configSyncInterval;
		getPreferences(context).edit().putLong("pref_config_sync_interval", configSyncInterval).commit();
	}

	public static void setPlaceHistoryEnabled(Context context, boolean enabled) {
		placeHistoryEnabled = enabled;
		getPreferences(context).edit().putBoolean("pref_ph", enabled).commit();
	}

	public static void setBackgroundHistoryEnabled(Context context, boolean enabled) {
		backgroundHistoryEnabled = enabled;
		getPreferences(context).edit().putBoolean("pref_bh", enabled).commit();
	}

	public static void setWifiInterval(Context context, long interval) {
		wifiInterval = interval;
		getPreferences(context).edit().putLong("pref_wifi_interval", interval).commit();
	}

	public static void setRestrictSync(Context context, boolean b) {
		restrictSync = b;
		getPreferences(context).edit().putBoolean("pref_restrict_sync", b).commit();
	}

	/**
	 * Sets only the DEFAULT-policy window; the conservative and precise windows have their own
	 * setters further down.
	 */
	public static void setHighFrequencyWindow(Context context, long interval) {
		highFrequencyWindow = interval;
		getPreferences(context).edit().putLong("pref_hfw", interval).commit();
	}

	/**
	 * Memory only, like every setter here without a Context, so the value is lost when the process
	 * restarts.
	 */
	public static void setTestMode(boolean b) {
		testMode = b;
	}

	public static void setRateBlockingEnabled(Context context, boolean enabled) {
		rateBlockingEnabled = enabled;
		getPreferences(context).edit().putBoolean("pref_rbl", enabled).commit();
	}

	public static void setFacebookEnabled(Context context, boolean enabled) {
		facebookEnabled = enabled;
		getPreferences(context).edit().putBoolean("pref_facebook", enabled).commit();
	}

	public static void setUsageOptOut(Context context, boolean optOut) {
		usageOptOut = optOut;
		getPreferences(context).edit().putBoolean("pref_uso", optOut).commit();
	}

	public static void setHighFrequencyWindowConservative(Context context, long interval) {
		highFrequencyWindowConservative = interval;
		getPreferences(context).edit().putLong("pref_hfw_con", interval).commit();
	}

	public static void setHighFrequencyWindowPrecise(Context context, long interval) {
		highFrequencyWindowPrecise = interval;
		getPreferences(context).edit().putLong("pref_hfw_pre", interval).commit();
	}

	public static void setAccuracyThreshold(Context context, long threshold) {
		accuracyThreshold = threshold;
		getPreferences(context).edit().putLong("pref_at", threshold).commit();
	}

	public static void setStationarySleepInterval(Context context, long interval) {
		stationarySleepInterval = interval;
		getPreferences(context).edit().putLong("pref_ss", interval).commit();
	}

	public static void setActivityLookbackInterval(Context context, long interval) {
		activityLookbackInterval = interval;
		getPreferences(context).edit().putLong("pref_ala", interval).commit();
	}

	public static void setDataUploadInterval(Context ctx, long interval) {
		dataUploadInterval = interval;
		getPreferences(ctx).edit().putLong("pref_dui", interval).commit();
	}

	public static void setLifecycleEnabled(boolean enabled) {
		lifecycleEnabled = enabled;
	}

	/**
	 * Assigns wifiScanEnabled, not wifiEnabled, despite the parameter name. wifiEnabled is the
	 * field loaded from pref_enable_wifi.
	 */
	public static void setWifiScanEnabled(boolean wifiEnabled) {
		wifiScanEnabled = wifiEnabled;
	}

	public static void setLocationEnabled(boolean locationEnabled) {
		AgentConfig.locationEnabled = locationEnabled;
	}

}
