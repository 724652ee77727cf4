package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location helpers of the lifecycle and the analyzers: storing a location in preferences,
 * distances, and statistics over a batch of fixes. Durations are the skew between the time a fix
 * was taken in and its GPS time, in milliseconds.
 */
class LocationUtil {
	private static final double EARTH_RADIUS_METERS = 6371009;

	/**
	 * Stores the location as JSON under the key; null removes it.
	 */
	public static void saveLocation(Context context, String prefsName, String key, GeoLocation location) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		if (location == null) {
			editor.remove(key);
		} else {
			editor.putString(key, location.toJson().toString());
		}
		editor.commit();
	}

	/**
	 * Returns null when nothing is stored under the key or the stored text is not a location.
	 */
	public static GeoLocation loadLocation(Context context, String prefsName, String key) {
		String json = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			JSONObject j = new JSONObject(json);
			GeoLocation location = new GeoLocation(j.optString("provider", null),
					j.has("time") ? j.getLong("time") : null, j.getDouble("latitude"), j.getDouble("longitude"));
			if (j.has("accuracy")) location.setAccuracy((float) j.getDouble("accuracy"));
			if (j.has("altitude")) location.setAltitude(j.getDouble("altitude"));
			if (j.has("bearing")) location.setBearing((float) j.getDouble("bearing"));
			if (j.has("speed")) location.setSpeed((float) j.getDouble("speed"));
			return location;
		} catch (JSONException e) {
			AgentLog.logError("LocationUtil", "Stored location is not valid JSON", e);
			return null;
		}
	}

	private static List<Long> durations(List<GeoLocation> locations) {
		List<Long> durations = new ArrayList<Long>();
		for (GeoLocation l : locations) {
			if (l.getTime() != null && l.getGpsTime() != null) {
				durations.add(l.getTime() - l.getGpsTime());
			}
		}
		return durations;
	}

	public static double meanDuration(List<GeoLocation> locations) {
		return mean(durations(locations));
	}

	public static double stdDevDuration(List<GeoLocation> locations) {
		List<Long> durations = durations(locations);
		double mean = meanDuration(locations);
		double sum = 0;
		for (long d : durations) {
			sum += (d - mean) * (d - mean);
		}
		return durations.isEmpty() ? 0 : Math.sqrt(sum / durations.size());
	}

	public static double medianDuration(List<GeoLocation> locations) {
		return median(durations(locations));
	}

	public static long maxDuration(List<GeoLocation> locations) {
		long max = 0;
		for (long d : durations(locations)) {
			max = Math.max(max, d);
		}
		return max;
	}

	/**
	 * Distance in meters along the earth's surface, as Android's Location computes it.
	 */
	public static double distanceBetween(GeoLocation from, GeoLocation to) {
		float[] results = new float[1];
		Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(),
				to.getLongitude(), results);
		return results[0];
	}

	/**
	 * Equirectangular approximation of the distance in meters, good for short distances.
	 */
	public static double equirectangularDistance(double lat1, double lon1, double lat2, double lon2) {
		double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return Math.sqrt(x * x + y * y) * EARTH_RADIUS_METERS;
	}

	/**
	 * The largest distance in meters between any two of the locations.
	 */
	public static double maxSpanMeters(List<GeoLocation> locations) {
		double max = 0;
		for (int i = 0; i < locations.size(); i++) {
			for (int j = i + 1; j < locations.size(); j++) {
				max = Math.max(max, distanceBetween(locations.get(i), locations.get(j)));
			}
		}
		return max;
	}

	/**
	 * Mean accuracy in meters of the fixes that report one: the figure that LocationAnalyzer
	 * checks against maxGpsAccuracy.
	 */
	public static double averageAccuracy(List<GeoLocation> locations) {
		double sum = 0;
		int count = 0;
		for (GeoLocation l : locations) {
			if (l.getAccuracy() != null) {
				sum += l.getAccuracy();
				count++;
			}
		}
		return count == 0 ? 0 : sum / count;
	}

	private static List<Float> speeds(List<GeoLocation> locations) {
		List<Float> speeds = new ArrayList<Float>();
		for (GeoLocation l : locations) {
			if (l.getSpeed() != null) {
				speeds.add(l.getSpeed());
			}
		}
		return speeds;
	}

	/**
	 * Median speed in meters per second of the fixes that report one, 0 when none does.
	 */
	public static float medianSpeed(List<GeoLocation> locations) {
		return (float) median(speeds(locations));
	}

	/**
	 * Mean speed in meters per second of the fixes that report one, 0 when none does.
	 */
	public static float averageSpeed(List<GeoLocation> locations) {
		return (float) mean(speeds(locations));
	}

	private static double mean(List<? extends Number> values) {
		double sum = 0;
		for (Number value : values) {
			sum += value.doubleValue();
		}
		return values.isEmpty() ? 0 : sum / values.size();
	}

	private static double median(List<? extends Number> values) {
		double[] sorted = new double[values.size()];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = values.get(i).doubleValue();
		}
		Arrays.sort(sorted);
		int n = sorted.length;
		if (n == 0) {
			return 0;
		}
		return n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2;
	}

	/**
	 * The newest location, or null for a null or empty list.
	 */
	public static GeoLocation latestLocation(List<GeoLocation> locations) {
		GeoLocation latest = null;
		if (locations != null) {
			for (GeoLocation l : locations) {
				if (latest == null || time(l) > time(latest)) {
					latest = l;
				}
			}
		}
		return latest;
	}

	/**
	 * The mean position of the fixes taken no more than lookback milliseconds before the newest
	 * one, stamped with the newest time; null for an empty list.
	 */
	public static GeoLocation averageLocationBefore(List<GeoLocation> locations, long lookback) {
		GeoLocation latest = latestLocation(locations);
		if (latest == null) {
			return null;
		}
		double lat = 0;
		double lon = 0;
		int count = 0;
		for (GeoLocation l : locations) {
			if (time(l) >= time(latest) - lookback) {
				lat += l.getLatitude();
				lon += l.getLongitude();
				count++;
			}
		}
		return new GeoLocation(null, time(latest), lat / count, lon / count);
	}

	private static long time(GeoLocation location) {
		return location.getTime() == null ? 0 : location.getTime();
	}
}
