package com.almeren.client.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects GPS and network ("wifi") fixes from Android's LocationManager until they are taken.
 */
class LocationGatherer {
	private static final String TAG = "LocationGatherer";
	private static LocationGatherer instance;

	private final LocationManager manager;
	private final List<GeoLocation> gpsLocations = new ArrayList<GeoLocation>();
	private final List<GeoLocation> wifiLocations = new ArrayList<GeoLocation>();
	private final LocationListener gpsListener = new Listener(gpsLocations);
	private final LocationListener networkListener = new Listener(wifiLocations);
	private Looper looper;

	private LocationGatherer(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationGatherer getInstance(Context context) {
		if (instance == null) {
			instance = new LocationGatherer(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Listens to both providers; their fixes are delivered on the given looper.
	 */
	public void start(Looper looper) {
		this.looper = looper;
		startGpsListener();
		requestUpdates(LocationManager.NETWORK_PROVIDER, networkListener);
	}

	public void startGpsListener() {
		requestUpdates(LocationManager.GPS_PROVIDER, gpsListener);
	}

	private void requestUpdates(String provider, LocationListener listener) {
		try {
			manager.requestLocationUpdates(provider, AgentConfig.minLocationTime, 0, listener, looper);
		} catch (RuntimeException e) {
			// A missing provider or location permission leaves that provider off.
			AgentLog.logError(TAG, "Could not listen to " + provider, e);
		}
	}

	public void stopGpsListener() {
		manager.removeUpdates(gpsListener);
	}

	public void stopNetworkListener() {
		manager.removeUpdates(networkListener);
	}

	public void stop() {
		stopGpsListener();
		stopNetworkListener();
	}

	public List<GeoLocation> takeGpsLocations() {
		return take(gpsLocations);
	}

	public List<GeoLocation> takeWifiLocations() {
		return take(wifiLocations);
	}

	private static List<GeoLocation> take(List<GeoLocation> locations) {
		synchronized (locations) {
			List<GeoLocation> taken = new ArrayList<GeoLocation>(locations);
			locations.clear();
			return taken;
		}
	}

	private static class Listener implements LocationListener {
		private final List<GeoLocation> locations;

		Listener(List<GeoLocation> locations) {
			this.locations = locations;
		}

		@Override
		public void onLocationChanged(Location location) {
			synchronized (locations) {
				locations.add(GeoLocation.fromLocation(location, System.currentTimeMillis()));
			}
		}
	}
}
