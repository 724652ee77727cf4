package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * ZoneProvider of the device: the zone, threshold and closest location of the last check are kept
 * in preferences for the next tracking cycle, and zone tiles are cached under the app's cache
 * directory, which is closed once a check's centroids are read.
 */
class ZoneAndroidProvider extends ZoneProvider {
	private static final String PREFS = "zone_prefs";

	private final Context context;

	public ZoneAndroidProvider(Context context) {
		this.context = context.getApplicationContext();
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	@Override
	public void setLocation(GeoLocation location) {
		this.location = location;
	}

	@Override
	public GeoLocation getLocation() {
		return location;
	}

	@Override
	public void setClosestLocation(GeoLocation location) {
		LocationUtil.saveLocation(context, PREFS, "pref_closest_loc", location);
	}

	@Override
	public GeoLocation getClosestLocation() {
		return LocationUtil.loadLocation(context, PREFS, "pref_closest_loc");
	}

	@Override
	public void setZone(Zone zone) {
		getPreferences().edit().putString("pref_zone", zone.name()).commit();
	}

	@Override
	public Zone getZone() {
		return Zone.valueOf(getPreferences().getString("pref_zone", Zone.UNKNOWN.name()));
	}

	@Override
	public void setThreshold(double distance) {
		getPreferences().edit().putFloat("pref_threshold", (float) distance).commit();
	}

	@Override
	public double getThreshold() {
		return getPreferences().getFloat("pref_threshold", 0f);
	}

	@Override
	public List<double[]> getCentroids() {
		try {
			return super.getCentroids();
		} finally {
			try {
				closeCache();
			} catch (IOException e) {
				AgentLog.logError("ZoneProvider", "Error closing the zone cache", e);
			}
		}
	}

	@Override
	public File getCacheDirectory() {
		return new File(context.getCacheDir(), "zones");
	}
}
