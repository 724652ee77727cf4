/*
 * Decides whether the device is in a commercial zone, a residential zone or neither by measuring
 * its distance to the nearest zone centroid held by a ZoneProvider. detectZone reads the current
 * location from the provider. It searches centroids again only when isOutsideThreshold reports
 * that the device has left the stored radius around the stored closest location. Each completed
 * detection writes the zone, a new threshold and the closest point back to the provider, and the
 * next call reads them. The provider must be set first.
 */
package com.almeren.client.android;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Determines the likelihood that the user is in their Residential Zone.
 *
 */
class ZoneAnalyzer
{
	/**
	 * Required by detectZone, isOutsideThreshold and findClosestCentroid, which each throw
	 * IllegalArgumentException while it is null.
	 */
	private ZoneProvider provider;

	public ZoneAnalyzer()
	{
	}

	private void logZoneResult(final Zone zone, final double distance, final GeoLocation resZone,
			final GeoLocation location)
	{
		// When AgentConfig.logModel is off, nothing is logged. A negative distance is logged as
		// "n/a" and a null point as "none".
		if (AgentConfig.logModel)
		{
			final Map<String, String> zoneLog = new HashMap<String, String>();
			zoneLog.put("zone", zone.toString());
			if (distance >= 0)
			{
				zoneLog.put("distance", Double.toString(distance));
			}
			else
			{
				zoneLog.put("distance", "n/a");
			}
			if (resZone != null)
			{
				zoneLog.put("closest_location", resZone.getLatitude() + ","
						+ resZone.getLongitude());
			}
			else
			{
				zoneLog.put("closest_location", "none");
			}
			if (location != null)
			{
				zoneLog.put("current_location", location.getLatitude() + "," + location.getLongitude());
			}
			else
			{
				zoneLog.put("current_location", "none");
			}
			EventLogger.logMap(zoneLog);
		}
	}

	/**
	 * Called to determine the zone from the current provider.
	 *
	 * @return Zone
	 */
	public Zone detectZone()
	{
		// -1 marks a distance that was not measured, so logZoneResult prints it as "n/a".
		double distance = -1;
		Zone zone = Zone.UNKNOWN;
		GeoLocation closestPoint = null;
		// Stays 0 when no new centroid search runs, and that 0 is still written to the provider.
		double newThreshold = 0;

		if (provider == null)
		{
			throw new IllegalArgumentException("You must provide a provider!");
		}
		final GeoLocation location = provider.getLocation();
		if (location == null)
		{
			AgentLog.logDebug("ZoneAnalyzer", "Location is null returning UNKNOWN");
			zone = Zone.UNKNOWN;
			logZoneResult(zone, -1, null, null);
		}
		else
		{
			zone = provider.getZone();
			// Without a new search, the zone keeps the value the provider already held.
			if (isOutsideThreshold())
			{
				closestPoint = findClosestCentroid();
				if (closestPoint == null)
				{
					// With no centroids, this returns early without updating the provider or
					// logging.
					return Zone.UNKNOWN;

				}
				distance = LocationUtil.distanceBetween(location,
						closestPoint);

				// Within commercialDistance of a centroid means commercial; at or beyond
				// distanceThreshold means residential.
				if (distance <= AgentConfig.commercialDistance)

				{
					newThreshold = AgentConfig.commercialDistance;
					AgentLog.logDebug("ZoneAnalyzer", "distance within ZC");
					zone = Zone.COMMERCIAL;
				}
				else if (distance >= AgentConfig.distanceThreshold)
				{
					// The new threshold is how far past distanceThreshold the device is. If
					// distanceThreshold were 500 and distance 800, it would be 300.
					newThreshold = distance - AgentConfig.distanceThreshold;
					AgentLog.logDebug("ZoneAnalyzer", "distance greater/equal to ZR");
					zone = Zone.RESIDENTIAL;
				}
				else
				{
					// The new threshold is the gap to the nearer band edge. With 100 and 500 as
					// the limits and a distance of 200, min(100, 300) gives 100.
					newThreshold = Math.min(
							distance
									- AgentConfig.commercialDistance,
							(AgentConfig.distanceThreshold - distance));
					zone = Zone.UNKNOWN;
					AgentLog.logDebug("ZoneAnalyzer", "distance between ZC and ZR");
				}
				AgentLog.logDebug("ZoneAnalyzer", "new distanceThresh: ", newThreshold);
				AgentLog.logDebug("ZoneAnalyzer", "new distance from closest point: ", distance);
			}

			AgentLog.logDebug("ZoneAnalyzer", "Zone: ", zone);
			provider.setZone(zone);
			provider.setThreshold(newThreshold);

			provider.setClosestLocation(closestPoint);
			logZoneResult(zone, distance, closestPoint, location);

		}
		return zone;
	}

	/**
	 * Set the provider to use for finding the Zone.
	 *
	 * @param provider the provider
	 */
	public void setProvider(final ZoneProvider provider)
	{
		this.provider = provider;
	}

	/**
	 * Returns whether the current distance from the closest known location
	 * is greater than the distance threshold.
	 *
	 * @return true, if is outside distance threshold
	 */
	public boolean isOutsideThreshold()
	{
		if (provider == null)
		{
			throw new IllegalArgumentException("You must provide a provider!");
		}
		final GeoLocation location = provider.getLocation();
		final GeoLocation resLocation = provider.getClosestLocation();
		final double threshold = provider.getThreshold();

		double distance = 0;
		if (resLocation != null && location != null)
		{
			distance = LocationUtil.distanceBetween(location, resLocation);
		}
		// With no stored closest point or a negative threshold, this is always true. A null
		// current location leaves distance at 0.
		return (resLocation == null || threshold < 0 || distance > threshold);
	}

	/**
	 * Find the closest centroid in {@link ZoneProvider#centroids Centroids}.
	 * Uses {@linkplain LocationUtil#equirectangularDistance(double,double,double,double)
	 * Equirectangular approximation} to find closest point.
	 *
	 * @return the GeoLocation closest to the current location
	 */
	public GeoLocation findClosestCentroid()
	{
		if (provider == null)
		{
			throw new IllegalArgumentException("You must provide a provider!");
		}

		GeoLocation closestLocation = null;
		final List<double[]> centroids = provider.getCentroids();
		if (centroids != null && !centroids.isEmpty())
		{
			double dist = -1;
			double[] closestCentroid = null;
			final GeoLocation location = provider.getLocation();
			// Assumes a non-null location; detectZone checks for one before calling this.
			final double currentLat = location.getLatitude();
			final double currentLong = location.getLongitude();
			for (final double[] centroid : centroids)
			{

				final double result = LocationUtil.equirectangularDistance(currentLat,
						currentLong, centroid[0], centroid[1]);
				// The -1 sentinel makes the first centroid win. On a tie, the earlier centroid is
				// kept.
				if (dist == -1 || result < dist)
				{
					dist = result;
					closestCentroid = centroid;
				}
			}
			// Index 0 of a centroid is used as latitude and index 1 as longitude.
			closestLocation = new GeoLocation();
			closestLocation.setLatitude(closestCentroid[0]);
			closestLocation.setLongitude(closestCentroid[1]);
		}

		return closestLocation;
	}

}
