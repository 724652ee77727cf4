package com.almeren.client.android;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Manages the lifecycle of the data gathering objects in the agent.
 * 
 * When not sleeping, data gathering runs in two tiers.  In the first tier only WiFi
 * scans are compared to decide whether the device has moved.  In the second tier
 * GPS and network locations as well as sensor readings are collected and analyzed
 * to decide whether to keep tracking, take a short sleep, or enter a long sleep.
 */


class LifecycleManager
{
	private static HandlerThread handlerThread;
	private static Looper looper;
	private static Handler handler;
	private static LifecycleManager instance;

	private long firstWindowTimeout;
	private boolean shortTimerActive;

	private Runnable windowTimeoutTask = new LifecycleStopRunnable(this);
	private Runnable scanResultsTask = new LifecycleStartRunnable(this);
	private Runnable tierFallbackTask = new OwnerRunnable(this);
	private LocationGatherer locationCollector;
	private WifiScanner wifiScanner;
	private SensorGatherer sensorGatherer;
	private Context context;
	private LifecycleAnalyzer analyzer;
	private Ticker sleepListener;
	private SharedPreferences prefs;

	private LifecycleManager(Context context, Ticker sleepListener){
		this.context = context.getApplicationContext();
		this.sleepListener = sleepListener;
		prefs = context.getSharedPreferences("lifecycle_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call creates the instance and its handler thread, and only with that call's
	 * context; later calls just replace the sleep listener. There is no locking, so concurrent
	 * first calls could each build a thread.
	 */
	public static LifecycleManager getInstance(Context ctx, Ticker sleepListener)
	{
		if (instance == null)
		{
			instance = new LifecycleManager(ctx, sleepListener);
			handlerThread = new HandlerThread("LifeCycleManager_Thread");
			handlerThread.start();
			looper = handlerThread.getLooper();
			// getLooper returns null only if the thread died before its looper was ready.
			if (looper == null){
				if (handlerThread.isAlive()){
					throw new IllegalStateException("failed to create thread lifecycle looper");
				}
				else
				{
					throw new IllegalStateException("lifecycle thread is not alive");
				}
			}
			handler = new Handler(looper);
			AgentLog.logDebug("Created new looper thread and handler");
		}
		else
		{
			instance.setSleepListener(sleepListener);
		}
		return instance;
	}

	private void logSleepEvent(long delta, String sleepType){
		if (AgentConfig.logModel){
			Map<String, String> params = new TreeMap<String, String>();
			params.put("sleep", "Sleeping type: " + sleepType + ", duration: " + delta);
			EventLogger.logMap(params);
		}
	}


	private void saveAverageLocation(GeoLocation loc){
		AgentLog.logVerbose("AgentLifeCycleManager", "Setting last average location: ", loc);
		LocationUtil.saveLocation(context, "lifecycle_prefs", "pref_last_average_loc", loc);
	}

	private void logLocationStats(List<GeoLocation> gps, List<GeoLocation> wifi){
		if (AgentConfig.logModel){
			Map<String, String> params = new TreeMap<String, String>();
			if (wifi != null){
				params.put("wifi_location_count", Integer.toString(wifi.size()));
			}
			if (gps != null){
				params.put("gps_location_count", Integer.toString(gps.size()));
			}
			if (gps != null && AgentConfig.logModel){
				double avgGpsTimeSkew = LocationUtil.meanDuration(gps);
				double stdDevGpsTimeSkew = LocationUtil.stdDevDuration(gps);
				double medianGpsDuration = LocationUtil.medianDuration(gps);
				long maxDuration = LocationUtil.maxDuration(gps);
				params.put("avg_gps_time_skew", Double.toString(avgGpsTimeSkew));
				params.put("std_gps_time_skew", Double.toString(stdDevGpsTimeSkew));
				params.put("median_gps_time_skew", Double.toString(medianGpsDuration));
				params.put("max_gps_time_skew", Double.toString(maxDuration));

				AgentLog.logDebug("AgentLifeCycleManager", "avg gps time skew: ", avgGpsTimeSkew);
				AgentLog.logDebug("AgentLifeCycleManager", "median gps time skew: ", medianGpsDuration);
				AgentLog.logDebug("AgentLifeCycleManager", "std dev gps time skew: ", stdDevGpsTimeSkew);
				AgentLog.logDebug("AgentLifeCycleManager", "max gps time skew: ", maxDuration);
			}
			boolean charging = BatteryInfo.isCharging(context);
			boolean screenOn  = BatteryInfo.isScreenOn(context);
			params.put("power", Boolean.toString(charging));
			params.put("screen", Boolean.toString(screenOn));
			EventLogger.logMap(params);
		}
	}

	private void setShortSleep(boolean enabled) {
		SharedPreferences prefs = context.getSharedPreferences("lifecycle_prefs", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("pref_short_sleep", enabled).commit();
	}

	/**
	 * Initialize all of the various components this component needs to manage the data
	 * gathering lifecycle.  We only have to worry about the stopping and starting of
	 * them.
	 */
	private void init()
	{
		AgentLog.logVerbose("AgentLifeCycleManager", "init() called");
		locationCollector = LocationGatherer.getInstance(context);
		wifiScanner = new WifiScanner(context);
		sensorGatherer = SensorGatherer.getInstance(context);
		analyzer = new LifecycleAnalyzer(getStartTime());
		analyzer.setSleepInterval(getLastReportedSleepTime());
		if (AgentConfig.useZoning){
			analyzer.setZoneProvider(new ZoneAndroidProvider(context));
		}
	}

	private void saveStartTime(long startTime){
		SharedPreferences prefs = context.getSharedPreferences("lifecycle_prefs", Context.MODE_PRIVATE);
		prefs.edit().putLong("pref_start_time", startTime).commit();
	}


	/**
	 * Sleeps right away when opt out is enabled and the device is outside the covered
	 * area.  Otherwise evaluates whether we have moved and continues with the first
	 * or the second tier of data gathering.
	 */
	private void beginTracking(){
		// With opt out set and a fix outside coverage, sleeps a full retention window and never
		// builds collectors.
		if (AgentConfig.usageOptOut && !RegionFilter.isInCoverageArea(context)){
			sleepListener.onTick(AgentConfig.uncoveredSleepInterval);
			AgentLog.logDebug("AgentLifeCycleManager", "Not in the US, going to sleep");
		}
		else{
			// init must run before the tier checks, since they use analyzer and the collectors.
			init();
			if (evaluateFirstTier()){
				AgentLog.logDebug("AgentLifeCycleManager", "Moving to first tier");
				enterFirstTier();
			}
			else{
				AgentLog.logDebug("AgentLifeCycleManager", "Moving to second tier");
				enterSecondTier();
			}
		}
	}

	private void saveLastReportedSleepTime(long sleepTime){
		prefs.edit().putLong("pref_last_reported_sleep_time", sleepTime).commit();
	}

	/**
	 * Walk through our 1st tier evaluation.  The first tier is skipped while in a
	 * short sleep.
	 * 
	 * @return true if the analyzer says we should move to the first tier.
	 */
	private boolean evaluateFirstTier()
	{
		boolean willMove = false;
		GeoLocation lastGpsLoc = LocationUtil.loadLocation(context, "lifecycle_prefs", "pref_last_gps_loc");
		GeoLocation lastNetLoc = LocationUtil.loadLocation(context, "lifecycle_prefs", "pref_last_wifi_loc");
		analyzer.setLastGpsFix(lastGpsLoc);
		analyzer.setLastNetworkFix(lastNetLoc);
		if (AgentConfig.useWifiTier && hasWifiPermission())
		{
			try
			{
				WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				willMove = manager.isWifiEnabled();
			}
			catch (Exception ex)
			{
				AgentLog.logError("AgentLifeCycleManager", "Wifi permission not enabled", ex);
			}
			AgentLog.logVerbose("AgentLifeCycleManager", "Wifi enabled: ", willMove);
		}

		analyzer.setMovedRecently(willMove);
		// The moved-recently flag is still passed to the analyzer before being overridden here.
		if (isInShortSleep()){
			AgentLog.logDebug("AgentLifeCycleManager", "In short sleep, skipping first tier");
			willMove = false;
		}
		else
			willMove = analyzer.shouldMoveToFirstTier();

		return willMove;
	}

	private void enterSecondTier()
	{
		AgentLog.logDebug("AgentLifeCycleManager", "In second tier");
		startCollectors();
		scheduleNextCheck();
	}

	private void enterFirstTier()
	{
		AgentLog.logDebug("AgentLifeCycleManager", "In first tier");
		// The tier fallback is a timeout for the WiFi window; if the scan cannot start it is run
		// at once instead.
		handler.postDelayed(tierFallbackTask, AgentConfig.wifiScanWindow);
		boolean success = wifiScanner.startScan(handler, scanResultsTask);

		if (!success){
			handler.removeCallbacks(tierFallbackTask);
			handler.post(tierFallbackTask);
		}
	}

	private boolean hasWifiPermission() {
		PackageManager manager = context.getPackageManager();
		int permission = manager.checkPermission(Manifest.permission.CHANGE_WIFI_STATE, context.getPackageName());
		if (permission == PackageManager.PERMISSION_DENIED)
		{
			AgentLog.logDebug("AgentLifeCycleManager", "permission for wifi change state denied");
		}

		return permission == PackageManager.PERMISSION_GRANTED;
	}

	private void startCollectors() {
		locationCollector.start(looper);
		sensorGatherer.start(handler);
		wifiScanner.scan();
	}

	private void scheduleNextCheck(){
		if (AgentConfig.essEnabled){
			shortTimerActive = shortTimerActive || isInShortSleep();
		}

		// After the first check, or while resuming from a short sleep, the shorter timeout
		// interval replaces the first window timeout.
		long nextCheckInterval = (shortTimerActive) ? AgentConfig.timeoutInterval : firstWindowTimeout;
		handler.postDelayed(windowTimeoutTask, nextCheckInterval);
	}

	/**
	 * Cancels the WiFi window timeout so only one of the two paths runs.
	 */
	final void onSensorDataReady(){
		handler.removeCallbacks(tierFallbackTask);
		List<DomainWifi> current = wifiScanner.getLatestScans();
		List<DomainWifi> previous = wifiScanner.getOldestScans();
		analyzer.setPreviousWifi(previous);
		analyzer.setCurrentWifi(current);
		if (analyzer.shouldMoveToSecondTier()){
			enterSecondTier();
		}
		else{
			enterLongSleep();
		}
	}

	/**
	 * The receiver is unregistered so a late scan result cannot also call onSensorDataReady.
	 */
	final void onSecondTierFallback(){
		if (wifiScanner != null){
			wifiScanner.unregisterReceiver();
		}
		handler.removeCallbacks(scanResultsTask);
		enterSecondTier();
	}

	/**
	 * Get location history and evaluate if we are in fact moving or stationary.
	 */
	final void checkLocationStatus()
	{
		AgentLog.logDebug("AgentLifeCycleManager", "checkLocationStatus()");
		// Set before anything else so later checks in this tracking run use the short interval.
		shortTimerActive = true;
		List<GeoLocation> gpsLocs = locationCollector.takeGpsLocations();
		List<GeoLocation> wifiLocs = locationCollector.takeWifiLocations();
		List<SensorReading> sensorRecords = sensorGatherer.takeRecords();
		logLocationStats(gpsLocs, wifiLocs);
		analyzer.recordFix(getLastAverageLocation());
		analyzer.setFixHistory(gpsLocs, wifiLocs);
		analyzer.setActivitySamples(sensorRecords);
		if (gpsLocs != null && !gpsLocs.isEmpty()){
			// The last entry in each list is stored as the most recent fix for the next first tier
			// check.
			GeoLocation loc = gpsLocs.get(gpsLocs.size()-1);
			LocationUtil.saveLocation(context, "lifecycle_prefs", "pref_last_gps_loc", loc);
		}
		if (wifiLocs != null && !wifiLocs.isEmpty()){
			GeoLocation loc = wifiLocs.get(wifiLocs.size()-1);
			LocationUtil.saveLocation(context, "lifecycle_prefs", "pref_last_wifi_loc", loc);
		}

		boolean shouldContinue = analyzer.shouldContinueSecondTier();

		// Saved before sleeping, so the next cycle can read it through getLastAverageLocation.
		saveAverageLocation(analyzer.getLatestFix());

		if (!shouldContinue){
			AgentLog.logDebug("AgentLifeCycleManager", "checkLocationStatus() analyzer said we should stop tracking so we are.");
			enterLongSleep();
		}
		else
		{
			updateCollectorState();
			if (AgentConfig.essEnabled)
				enterShortSleep();
			else
				scheduleNextCheck();
		}
	}

	private void updateCollectorState()
	{
		if (analyzer.shouldUseGps()){
			AgentLog.logDebug("AgentLifeCycleManager", "checkLocationStatus() analyzer said should use gps.");
			locationCollector.startGpsListener();
		}
		else{
			AgentLog.logDebug("AgentLifeCycleManager", "checkLocationStatus() analyzer said stop tracking gps.");
			locationCollector.stopGpsListener();
		}
		if (analyzer.shouldUseWifi()){
			AgentLog.logDebug("AgentLifeCycleManager", "checkLocationStatus() analyzer said should use wifi.");
		}
		else
		{
			AgentLog.logDebug("AgentLifeCycleManager", "checkLocationStatus() analyzer said stop tracking wifi.");
			locationCollector.stopNetworkListener();
		}
	}

	/**
	 * Tell all the data gathering components to stop gathering data.
	 */
	private void stopDataGatherers()
	{
		AgentLog.logDebug("AgentLifeCycleManager", "Stopping data gatherers");
		if (locationCollector != null)
			locationCollector.stop();
		AgentLog.logDebug("AgentLifeCycleManager", "Location stopped");
		if (sensorGatherer != null)
			sensorGatherer.stop();
		AgentLog.logDebug("AgentLifeCycleManager", "Sensors stopped");
		if (wifiScanner != null)
			wifiScanner.unregisterReceiver();
		AgentLog.logDebug("AgentLifeCycleManager", "Stop data gatherers complete");
	}

	private void cancelCallbacks()
	{
		try{
			handler.removeCallbacks(windowTimeoutTask);
		}
		catch (Exception ex){
			AgentLog.logError("AgentLifeCycleManager", "Error canceling handler callback", ex);
		}
		try{
			handler.removeCallbacks(scanResultsTask);
		}
		catch (Exception ex){
			AgentLog.logError("AgentLifeCycleManager", "Error canceling handler callback", ex);
		}
		try{
			handler.removeCallbacks(tierFallbackTask);
		}
		catch(Exception ex){
			AgentLog.logError("AgentLifeCycleManager", "Error canceling handler callback", ex);
		}
	}

	/**
	 * Stops all data gathering components and cancels pending callbacks.
	 */
	private void stopTracking()
	{
		stopDataGatherers();
		cancelCallbacks();
		AgentLog.logVerbose("AgentLifeCycleManager", "stop() complete");
	}

	private void enterLongSleep()
	{
		stopDataGatherers();
		// Clearing the flag makes the next wake start a fresh run: a new start time and the first
		// tier allowed again.
		setShortSleep(false);
		long delta = analyzer.getNextSleepInterval();
		// This interval is read back as the analyzer's sleep interval on the next start and
		// defaults to sleepInterval.
		saveLastReportedSleepTime(delta);
		logSleepEvent(delta, "long");
		String sleepReason = analyzer.getReason();
		AgentLog.logVerbose("AgentLifeCycleManager", "Sleep Reason: ", sleepReason + " sleep time: " + delta);
		EventLogger.logUnchecked("sleep_reason", sleepReason);
		EventLogger.logUnchecked("sleep_time", Long.toString(delta));

		sleepListener.onTick(delta);
	}

	private void enterShortSleep()
	{

		AgentLog.logDebug("AgentLifeCycleManager", "Short sleeping for: ", AgentConfig.stationarySleepInterval);
		stopDataGatherers();
		// The flag set here makes the next wake skip the first tier and reuse the saved start
		// time.
		setShortSleep(true);
		logSleepEvent(AgentConfig.stationarySleepInterval, "short");
		sleepListener.onTick(AgentConfig.stationarySleepInterval);
	}

	private boolean isInShortSleep() {
		boolean inShortSleep = false; 
		if (AgentConfig.essEnabled)
		{
			SharedPreferences prefs = context.getSharedPreferences("lifecycle_prefs", Context.MODE_PRIVATE);
			inShortSleep = prefs.getBoolean("pref_short_sleep", false);
			AgentLog.logDebug("AgentLifeCycleManager", "isInShortSleep() ", inShortSleep);
		}
		return inShortSleep;
	}

	/**
	 * While in a short sleep the earlier start time is kept, so a run broken by short sleeps is
	 * measured from its first start. Otherwise the current time is stored.
	 */
	private long getStartTime(){
		long result = System.currentTimeMillis();
		if (AgentConfig.essEnabled){
			if (!isInShortSleep())
			{
				saveStartTime(result);
			}
			else
			{
				SharedPreferences prefs = context.getSharedPreferences("lifecycle_prefs", Context.MODE_PRIVATE);
				result = prefs.getLong("pref_start_time", result);
			}
		}
		return result;
	}

	private GeoLocation getLastAverageLocation(){
		GeoLocation lastAvgLoc = LocationUtil.loadLocation(context, "lifecycle_prefs", "pref_last_average_loc");
		AgentLog.logVerbose("AgentLifeCycleManager", "Getting last average location: ", lastAvgLoc);
		return lastAvgLoc;
	}

	private long getLastReportedSleepTime()
	{
		return prefs.getLong("pref_last_reported_sleep_time", AgentConfig.sleepInterval);
	}

	/**
	 * Posted to the handler thread so stopping is ordered after any queued tracking work.
	 */
	public void stop(){
		handler.post(new Runnable(){
			public void run() {
				stopTracking();
			}});
	}

	public void start(long firstWindowTimeout){
		// The first window is never shorter than fastInterval.
		this.firstWindowTimeout = Math.max(firstWindowTimeout, AgentConfig.fastInterval);
		// A new run starts with its first window; only a short sleep carries the short timer over.
		shortTimerActive = false;
		AgentLog.logDebug("AgentLifeCycleManager", "start() first window timeout is: ", this.firstWindowTimeout);
		handler.post(new Runnable(){
			public void run() {
				beginTracking();
			}});
	}


	public void setSleepListener(Ticker sleepListener){
		this.sleepListener = sleepListener;
	}
}
