package com.almeren.client.android;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the latest batch of gps and wifi locations and derives from it the gps/wifi usability
 * flags, a moving average location and the stationary and near-place flags; updateLocations is the
 * synchronized entry point that refreshes all of them.
 */
class LocationAnalyzer {

	private static final String TAG = "LocationAnalyzer";

	/** Indicates whether gps locations should be used for calculations */
	private boolean useGps;
	/** The time when the gps was stopped */
	private Long gpsStoppedTime;
	/** The collection of wifi locations to be analyzed */
	private List<GeoLocation> wifiLocations;
	/** The collection of gps locations to be analyzed */
	private List<GeoLocation> gpsLocations;
	/**
	 * Indicates whether the wifi locations met the stop criteria the last time
	 * it was checked.
	 */
	private boolean wifiStatsMet;
	/** The displacement calculated from the wifi locations */
	private double wifiDisplacement;
	/** The speed calculated from the wifi locations and time taken */
	private double wifiSpeed;
	/** The speed calculated from the gps locations */
	private float gpsSpeed;
	/** The accuracy calculated from the gps locations */
	private double gpsAccuracy;
	/** The moving average of all locations */
	private GeoLocation averageLocation;
	/** Distance between the last and the new average location. */
	private double lastLocationDistance;
	/** The start time of the location model. */
	private long startTime = 0;
	/** True if our last sensing containing location points near is near a significant place */
	private boolean nearSignificantPlace;
	/** True if our last avg location was less than dwell distance away */
	private boolean stationary;

	/**
	 * Passing 0 makes the other constructor take the start time from the wall clock.
	 */
	public LocationAnalyzer() {
		this(0);
	}

	public LocationAnalyzer(long time) {
		// Get the start time of the location model, this is important since
		// most calculations are based on some time interval in the past.
		// (in milliseconds)
		startTime = time == 0 ? System.currentTimeMillis() : time;
		// initialize variables
		useGps = false;
		wifiSpeed = 0;
		gpsAccuracy = 0;
		wifiStatsMet = false;
		//set-up the averageLocation and initialize lat,long
		averageLocation = new GeoLocation();
		// The average starts at 0,0, so the first batch's lastLocationDistance is measured from
		// that point and is normally far above dwellDistance.
		averageLocation.setLatitude(0.0);
		averageLocation.setLongitude(0.0);

		AgentLog.logInfo(TAG, "Initialized");
	}

	/**
	 * Update the wifi locations
	 * 
	 * @param wifiLocations
	 */
	private void updateWifiLocations(List<GeoLocation> wifiLocations) {
		// determines if the current set of wifi locations meet the criteria for
		// using as a trigger for stopping or stopping the gps. In theory,
		// when this returns true, the mair services thread should check the gps
		// locations to see if they have converged.
		wifiStatsMet = true;
		// set the mWifiLocations collection equal to locations, This should be
		// all of the wifi locations regardless of timestamp.
		this.wifiLocations = wifiLocations;
		// check for null or empty
		if (wifiLocations == null || wifiLocations.isEmpty()) {
			// wifiDisplacement and wifiSpeed keep the previous batch's values when the list is
			// null or empty.
			AgentLog.logDebug(TAG, "updateWifiLocations() No wifi locations");
			wifiStatsMet = false;
		} else {
			// displacement spanned by the wifi locations
			wifiDisplacement = LocationUtil.maxSpanMeters(wifiLocations);

			// convert to meters per hour
			wifiSpeed = wifiDisplacement / AgentConfig.fastInterval * 60d * 60d;
			// is the speed too fast or too slow.
			if (wifiSpeed > AgentConfig.vehicleSpeed
					|| wifiSpeed < AgentConfig.minSpeed) {
				// Speed is span / fastInterval * 3600, compared in meters per hour against
				// minSpeed and vehicleSpeed. For example, a 50 m span with fastInterval
				// 600 gives 300 m/hour.
				wifiStatsMet = false;
				AgentLog.logDebug(TAG, "updateWifiLocations() wifi stats NOT MET displacement was: ",
						wifiDisplacement
								+ "m, speed est was: " + wifiSpeed
								+ " meters/hour");
			} else {
				AgentLog.logDebug(TAG, "updateWifiLocations() wifi stats met displacement was: ",
						wifiDisplacement
								+ "m, speed est was: " + wifiSpeed
								+ " meters/hour");
			}
		}
	}
	
	
	/**
	 * Update the gps locations and determine if we should be using GPS based on the last set of values.
	 * 
	 * 
	 * @param gpsLocations
	 */
	private void updateGpsLocations(List<GeoLocation> gpsLocations) {
		/*
		 * determines if the current set of gps locations meet the criteria for
		 * using to update the average location model calculations. In theory,
		 * when this returns true, the main services thread should use the
		 * result to update the current location. sets a boolean variable based
		 * on whether or not the current gps locations meet the set accuracy
		 * interval threshold.
		 */
		useGps = true;
		// set the mGpsLocations collection equal to locations, This should be
		// all of the gps locations regardless of timestamp.
		this.gpsLocations = gpsLocations;

		// check for null or empty
		if (gpsLocations == null || gpsLocations.isEmpty()) {
			AgentLog.logDebug(TAG, "updateGPSLocations() no gps locations");
			useGps = false;
		} else {
			// Calculate mean accuracy and speeds of the updated batch
			gpsAccuracy = LocationUtil.averageAccuracy(gpsLocations);
			
			//calc the speeds (changes m/sec to m/hr)
            float medspeed=  LocationUtil.medianSpeed(gpsLocations)*60*60;
            float avgspeed=LocationUtil.averageSpeed(gpsLocations)*60*60;
            
            // use Median if we can detect vehicle vs walking, otherwise mean
            if (AgentConfig.motionSensing) {
                // With motion sensing the median is used, so one outlier reading does not swing
                // the speed as it would the mean.
                gpsSpeed=medspeed;
            } else {
                gpsSpeed=avgspeed;
            }
            
            // Log GPS AVG and MEDIAN speed
            EventLogger.logUnchecked("gps_avg_speed",Float.toString(avgspeed)+" m/hr");
            EventLogger.logUnchecked("gps_median_speed",Float.toString(medspeed)+" m/hr");
			
			// check if accuracy is too big or speed is too fast/slow
			if (gpsAccuracy > AgentConfig.maxGpsAccuracy
					|| gpsSpeed > AgentConfig.vehicleSpeed
					|| gpsSpeed < AgentConfig.minSpeed) {
				AgentLog.logDebug(TAG,
						"updateGPSLocations() gps stats NOT MET accuracy was: ",
						gpsAccuracy
								+ "m, speed was: " + gpsSpeed
								+ " meters/hour");
				useGps = false;
			} else {
				AgentLog.logDebug(TAG,
						"updateGPSLocations() gps stats met accuracy was: ",
						gpsAccuracy
								+ "m, speed was: " + gpsSpeed
								+ " meters/hour");
			}
		}

		// Back-off: the first failing batch records when gps was stopped. Later failing batches
		// re-enable gps once more than gpsInterval has passed. A passing batch does not clear
		// gpsStoppedTime.
		if (!useGps) {
			// Don't stop it permanently if the last time we tried it was more
			// than G seconds ago.
			if (gpsStoppedTime == null) {
				// SystemClock is native and may throw UnsatisfiedLinkError off a device, so the
				// wall clock is the fallback. The stored value and the later subtraction may then
				// come from different clocks.
				try {
					gpsStoppedTime= SystemClock.elapsedRealtime();
				} catch (UnsatisfiedLinkError e) {
					gpsStoppedTime = Long.valueOf(System.currentTimeMillis());
				}
				AgentLog.logVerbose(TAG,
						"updateGPSLocations() setting last time we stopped tracking gps");
			} else {
				long timeSinceLastTriedGPS;
				try {
					timeSinceLastTriedGPS= SystemClock.elapsedRealtime() - gpsStoppedTime;
				} catch (UnsatisfiedLinkError e) {
					timeSinceLastTriedGPS= System.currentTimeMillis() - gpsStoppedTime;
				}
				AgentLog.logVerbose(TAG,
						"updateGPSLocations() checking to see "
								+ "if G time has past since the last time we stopped tracking gps");
				// Re-enables gps for this batch only and clears the timer, so the next failing
				// batch starts a new gpsInterval wait.
				if (timeSinceLastTriedGPS > AgentConfig.gpsInterval) {
					AgentLog.logVerbose(TAG,
							"updateGPSLocations() time since last tried gps is greater than G, setting mUseGps to true");
					useGps = true;
					gpsStoppedTime = null;
				}
			}
		}
	}

	/**
	 * A null location is never near. Places are re-read through parseAll on every call. The loop
	 * stops after the first place within dwellHysteresis, so distances to later places are not
	 * logged.
	 */
	private boolean isNearSignificantPlace(GeoLocation loc) {
		boolean currentNear = false;
		if (loc != null) {
			List<LocationEntry> locations = LocationEntry.parseAll();
			if (locations.isEmpty()) {
				return false;
			}
			// loop over all significant places
			for (LocationEntry le : locations) {
				// short-circuit if we are already near
				if (currentNear)
					break;
				// check proximity
				double dist = LocationUtil
						.equirectangularDistance(
								loc.getLatitude(),
								loc.getLongitude(),
								le.getLatitude(),
								le.getLongitude());
				AgentLog.logVerbose(TAG, "significant-place: we are ",
						dist + "m away from " + le.getLabel()); 
				EventLogger.logUnchecked("significant_place_dist",le.getLabel()+":"+Double.toString(dist));
				// check if culminal check or most recent loc is near
				currentNear = currentNear || (dist <= AgentConfig.dwellHysteresis);

			}
		} // valid loc

		return currentNear;
	}
	
	/**
	 * When no average can be computed, averageLocation, lastLocationDistance and stationary keep
	 * their previous values.
	 */
	private void updateAverageLocationModel() {
		// Set the mAverage location.
		GeoLocation currentAvgLocation = computeAverageLocation(
				gpsLocations, wifiLocations);
		if (currentAvgLocation != null) {
			// the average changed by this much
			lastLocationDistance = LocationUtil.distanceBetween(
						averageLocation, currentAvgLocation);
			
			// log last location distance
			EventLogger.logUnchecked("last_location_dist",Double.toString(lastLocationDistance));
			
			// we are dwelling if within dwell threshold
			stationary = stationary
					|| (lastLocationDistance < AgentConfig.dwellDistance);

			// update location
			setAverageLocation(currentAvgLocation);
			AgentLog.logVerbose(TAG,
					"updateAverageLocationModel() currentAvgLocation is ",
					currentAvgLocation);
			AgentLog.logVerbose(TAG,
					"updateAverageLocationModel() distance is ",
					lastLocationDistance);
		} else {
			AgentLog.logVerbose(TAG,
					"updateAverageLocationModel() currentAvgLocation is null");
		}
	}

	/**
	 * Stationary is ORed with the near-place result, so being near a place marks the batch
	 * stationary even after a large move.
	 */
	private void updateSignificantPlace() {
		// near significant place from this update.
		nearSignificantPlace = computeNearSignificantPlace();
		stationary = stationary || nearSignificantPlace; // stationary if near
														 // place
	}

	/**
	 * Either the newest gps fix or the newest wifi fix being near a place is enough.
	 */
	private boolean computeNearSignificantPlace() {
		// get latest sensor data
		GeoLocation gps = LocationUtil
				.latestLocation(gpsLocations);
		GeoLocation wifi = LocationUtil
				.latestLocation(wifiLocations);

		// currently near a significant-place of one from the perimeter batch
		boolean currentNear = isNearSignificantPlace(gps)
				|| isNearSignificantPlace(wifi);
		AgentLog.logVerbose(TAG,
				"significant-place: nearSignificantPlace is: ", currentNear);

		return currentNear;
	}

	/**
	 * @return the average location.
	 */
	public GeoLocation getAverageLocation() {
		return averageLocation;
	}

	/**
	 * @param averageLocation
	 *            the average location to set
	 */
	public void setAverageLocation(GeoLocation averageLocation) {
		this.averageLocation = averageLocation;
	}

	/**
	 * Update the set of locations used for calculations and update the tracking
	 * times and indicator.
	 * 
	 * @param gpsLocations
	 * @param wifiLocations
	 */
	public synchronized void updateLocations(List<GeoLocation> gpsLocations,
			List<GeoLocation> wifiLocations) {
		// Order matters. The wifi and gps flags come first. stationary is reset before the two
		// steps that OR into it. The significant-place check must use the same batch the average
		// was built from.
		updateWifiLocations(wifiLocations);
		updateGpsLocations(gpsLocations);
		stationary = false; // reset
		updateAverageLocationModel();
		if (AgentConfig.significantPlacesEnabled)
			updateSignificantPlace(); // must be done after
										 // updateAverageLocationModel use same
										 // batch
	}

	/**
	 * Calculate the average location based on the provided locations subject
	 * to the configuration variables retrieved from the server.
	 * 
	 * @param gpsLocations
	 * @param wifiLocations
	 * @return the average location
	 */
	public GeoLocation computeAverageLocation(List<GeoLocation> gpsLocations,
			List<GeoLocation> wifiLocations) {

		// combine gpsLocations and wifiLocations into one list
		List<GeoLocation> copied = new ArrayList<GeoLocation>();
		// Null lists are skipped. gps entries come before wifi entries in the combined list.
		if (gpsLocations != null)
			copied.addAll(gpsLocations);
		if (wifiLocations != null)
			copied.addAll(wifiLocations);

		// use AgentConfig.activityLookbackInterval as lookback interval
		return LocationUtil.averageLocationBefore(copied, AgentConfig.activityLookbackInterval);
	}

	public boolean isUsingGps() {
		return useGps;
	}

	public boolean isWifiStatsMet() {
		return wifiStatsMet;
	}

	/**
	 * Returns true once more than maxListeningInterval milliseconds have passed since startTime.
	 */
	public boolean isListeningTimeOver() {
		// time check to see if cell scan interval has elapsed
		boolean overTime = (System.currentTimeMillis() - startTime) > AgentConfig.maxListeningInterval;
		AgentLog.logVerbose(TAG, "shouldContinueListening() overTime is ",
				overTime);
		return overTime;
	}

	/** Public accessor method */
	public boolean isNearSignificantPlaceFlag() {
		return nearSignificantPlace;
	}

	public boolean isStationary() {
		return stationary;
	}

}
