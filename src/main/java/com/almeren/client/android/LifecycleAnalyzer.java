/*
 * Decides after each listening cycle which tier of location listening the agent moves to and how
 * long it sleeps next. Callers pass fixes, wifi scans, a moved-recently flag and sensor samples
 * through the setters, then call shouldMoveToFirstTier, shouldMoveToSecondTier or
 * shouldContinueSecondTier. Those calls consult a LocationAnalyzer motion model, a
 * WifiScanReporter overlap check and, with zoning on, a ZoneAnalyzer fed through the ZoneProvider.
 * The second-tier calls share the secondTier flag with selectSleepInterval and may leave a sleep
 * and a reason for getNextSleepInterval and getReason.
 */
package com.almeren.client.android;

import java.util.List;

class LifecycleAnalyzer {
	private LocationAnalyzer motionState;
	private ZoneAnalyzer zoneDetector;
	private ZoneProvider zoneProvider;

	private List<GeoLocation> networkFixes;
	private List<GeoLocation> gpsFixes;
	private GeoLocation lastGpsFix;
	private WifiScanReporter wifiOverlapDetector;
	private List<DomainWifi> currentWifi;
	private List<DomainWifi> previousWifi;
	private boolean movedRecently;
	/**
	 * 0 means no interval has been set yet; getBaseSleepInterval then uses
	 * AgentConfig.sleepInterval.
	 */
	private long sleepInterval;
	private List<SensorReading> activitySamples;
	/**
	 * Last ActivityRecognizer result, recomputed only in shouldContinueSecondTier while
	 * useActivity is on. It starts at 0, which the code treats as walking, so under useActivity
	 * shouldUseGps and shouldUseWifi return true before the first recognition.
	 */
	private int activityState;
	private boolean secondTier;
	private long nextSleepInterval;

	private String reason;

	private GeoLocation lastNetworkFix;

	public LifecycleAnalyzer() {
		this(System.currentTimeMillis());
	}

	/**
	 * The ZoneAnalyzer exists only if useZoning is true at construction; setZoneProvider must come
	 * afterwards to hand it the provider.
	 */
	public LifecycleAnalyzer(long startTime) {
		motionState = new LocationAnalyzer(startTime);
		wifiOverlapDetector = new WifiScanReporter();
		if (AgentConfig.useZoning) {
			zoneDetector = new ZoneAnalyzer();
		}
	}

	/**
	 * The first matching rule wins. No wifi overlap under useWifiTier gives the jittered sleep. A
	 * nearby significant place gives maxSleepInterval, after refreshing the stored base. A
	 * stationary state gives the jittered sleep. Otherwise the zone-based base sleep is stored and
	 * used.
	 */
	private void selectSleepInterval() {
		if (AgentConfig.useWifiTier && secondTier) {
			nextSleepInterval = getJitteredSleepInterval();
			reason = "wifi overlap";
		} else if (motionState.isNearSignificantPlaceFlag()) {
			updateSleepInterval();
			nextSleepInterval = getMaxSleepInterval();
			reason = "significant place";
		} else if (motionState.isStationary()) {
			nextSleepInterval = getJitteredSleepInterval();
			reason = "stationary";
		} else {
			nextSleepInterval = updateSleepInterval();
			reason = "gps/wifi thresholds";
		}
	}

	private long getMaxSleepInterval() {
		return AgentConfig.maxSleepInterval;
	}

	/**
	 * Base 300000 at 50 percent gives 450000, under the default cap of 1200000. A base of 1000000
	 * would give 1500000 and be cut to 1200000.
	 */
	private long getJitteredSleepInterval() {
		long baseSleepInterval = getBaseSleepInterval();
		long jitteredValue = (long) (baseSleepInterval * (1 + (AgentConfig.sleepJitterPercent / 100.0)));
		return Math.min(jitteredValue, AgentConfig.maxSleepInterval);
	}

	private long updateSleepInterval() {
		sleepInterval = getBaseSleepTime();
		return sleepInterval;
	}

	private long getBaseSleepInterval() {
		return sleepInterval == 0 ? AgentConfig.sleepInterval : sleepInterval;
	}

	/**
	 * The provider receives the averaged location before detectZone runs. A null zone, or any zone
	 * other than COMMERCIAL and RESIDENTIAL, falls back to AgentConfig.sleepInterval.
	 */
	private long getBaseSleepTime() {
		if (AgentConfig.useZoning && zoneProvider != null) {
			try {
				zoneProvider.setLocation(motionState.computeAverageLocation(networkFixes, gpsFixes));
				Zone zone = zoneDetector.detectZone();
				if (Zone.COMMERCIAL == zone) {
					AgentLog.logDebug("LifecycleAnalyzer", "getBaseSleepTime: Config.SZC: ",
							AgentConfig.commercialZoneSleepInterval);
					return AgentConfig.commercialZoneSleepInterval;
				} else if (Zone.RESIDENTIAL == zone) {
					AgentLog.logDebug("LifecycleAnalyzer", "getBaseSleepTime: Config.SZR: ",
							AgentConfig.residentialZoneSleepInterval);
					return AgentConfig.residentialZoneSleepInterval;
				} else {
					AgentLog.logDebug("LifecycleAnalyzer", "getBaseSleepTime: Config.S: ", AgentConfig.sleepInterval);
					return AgentConfig.sleepInterval;
				}
			} catch (final IllegalArgumentException e) {
				// With debug false this returns, and execution falls through to the default sleep
				// interval below.
				AgentLog.logErrorAndThrow("LifecycleAnalyzer", e.getMessage());
			}
		}

		return AgentConfig.sleepInterval;
	}

	public void setSleepInterval(long sleepInterval) {
		this.sleepInterval = sleepInterval;
	}

	public void setLastGpsFix(GeoLocation location) {
		this.lastGpsFix = location;
	}

	public void setZoneProvider(ZoneProvider provider) {
		zoneProvider = provider;
		if (zoneDetector != null) {
			zoneDetector.setProvider(zoneProvider);
		}
	}

	public void setPreviousWifi(List<DomainWifi> previousWifi) {
		this.previousWifi = previousWifi;
	}

	public void setFixHistory(List<GeoLocation> networkHistory, List<GeoLocation> gpsHistory) {
		networkFixes = networkHistory;
		gpsFixes = gpsHistory;
	}

	public void setMovedRecently(boolean movedRecently) {
		this.movedRecently = movedRecently;
	}

	public boolean shouldMoveToFirstTier() {
		// Local limits that are separate from AgentConfig.gpsTimeout and networkTimeout.
		final long gpsTimeout = 2400000;
		final long networkTimeout = 1200000;
		// with no fix at all and recent movement, the result stays true
		boolean value = true;

		// A missing fix counts as 2400000 old, which never meets the 1200000 limit. For example, a
		// GPS fix 300000 ago with no network fix gives min(300000, 2400000) = 300000, so the
		// result is true if the device moved recently. Without recent movement the result is
		// false.
		if (lastGpsFix != null || lastNetworkFix != null || !movedRecently) {
			long maxGpsTimeAgo = lastGpsFix != null ? System.currentTimeMillis() - lastGpsFix.getTime() : gpsTimeout;
			long maxNetworkTimeAgo = lastNetworkFix != null ? System.currentTimeMillis() - lastNetworkFix.getTime()
					: gpsTimeout;

			long modifiedTimeAgo = Math.min(maxGpsTimeAgo, maxNetworkTimeAgo);

			value = modifiedTimeAgo <= networkTimeout && movedRecently;
			AgentLog.logDebug("LifecycleAnalyzer", "Should move to first tier: ", value);
		}

		return value;
	}

	public void setLastNetworkFix(GeoLocation lastNetworkFixRead) {
		this.lastNetworkFix = lastNetworkFixRead;
	}

	public void setCurrentWifi(List<DomainWifi> wifiScanReport) {
		this.currentWifi = wifiScanReport;
	}

	public boolean shouldMoveToSecondTier() {
		// An overlap only refreshes the stored base sleep and leaves nextSleepInterval unchanged.
		// No overlap sets secondTier, so selectSleepInterval takes its wifi branch when
		// useWifiTier is on.
		boolean wifiScannerOverlap = wifiOverlapDetector.isOverlapping(currentWifi, previousWifi);
		secondTier = !wifiScannerOverlap;
		if (wifiScannerOverlap) {
			updateSleepInterval();
		} else {
			selectSleepInterval();
		}
		AgentLog.logDebug("LifecycleAnalyzer", "Should move to second tier: ", wifiScannerOverlap);
		return wifiScannerOverlap;
	}

	public void recordFix(GeoLocation geoLocation) {
		// The first cycle has no stored average; the model then keeps its 0,0 start.
		if (geoLocation != null)
			motionState.setAverageLocation(geoLocation);
	}

	public void setActivitySamples(List<SensorReading> activitySamples) {
		this.activitySamples = activitySamples;
	}

	public boolean shouldContinueSecondTier() {
		// Cleared first so that selectSleepInterval below never takes its wifi branch on this
		// path.
		secondTier = false;

		motionState.updateLocations(networkFixes, gpsFixes);

		if (AgentConfig.useActivity) {
			activityState = ActivityRecognizer.recognizeActivity(activitySamples);
		}
		boolean listeningTimeOver = motionState.isListeningTimeOver();

		boolean isGPS = motionState.isUsingGps();
		boolean isWifi = motionState.isWifiStatsMet();
		boolean isStationary = motionState.isStationary();

		// Continue only while not stationary and still inside the listening period.
		boolean shouldContinue = !listeningTimeOver && !isStationary;
		boolean isWalking = false;
		// activity state 2 falls back to the gps/wifi statistics
		if (AgentConfig.useActivity && activityState != 2) {
			isWalking = activityState == 0;
		} else if (isGPS || isWifi) {
			isWalking = true;
		}

		AgentLog.logVerbose("LifecycleAnalyzer", "Is walking: ", isWalking);
		AgentLog.logVerbose("LifecycleAnalyzer", "should continue: ", shouldContinue);
		boolean value = isWalking && shouldContinue;
		if (value) {
			AgentLog.logVerbose("LifecycleAnalyzer",
					"Resetting sleep interval because we are past an F window and should continue listening");
			updateSleepInterval();
		} else {
			selectSleepInterval();
		}

		AgentLog.logDebug("LifecycleAnalyzer", "Should continue second tier: ", value);
		return value;
	}

	public boolean shouldUseGps() {
		if (AgentConfig.useActivity) {
			return motionState.isUsingGps() || activityState == 0;
		}
		return motionState.isUsingGps();
	}

	public boolean shouldUseWifi() {
		if (AgentConfig.useActivity) {
			return motionState.isWifiStatsMet() || activityState == 0;
		}
		return motionState.isUsingGps();
	}

	public GeoLocation getLatestFix() {
		return motionState.getAverageLocation();
	}

	public long getNextSleepInterval() {
		return nextSleepInterval;
	}

	public String getReason() {
		return reason;
	}
}
