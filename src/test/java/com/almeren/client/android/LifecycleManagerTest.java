/*
 * Drives the SDK's tracking lifecycle under Robolectric, using shadow location, sensor, Wi-Fi and
 * alarm services. It checks whether a cycle collects and how long it sleeps before the next wake.
 * The helpers stage a Wi-Fi scan result and a stored GPS fix, feed location fixes, report whether
 * location and sensor listeners are both registered, and read how far off the wake alarm is. Each
 * test starts the agent and moves the clock with SdkTestSupport.idleBackground so the background
 * loopers run. It then asserts on the listeners and the scheduled alarm.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.Collections;

import com.almeren.client.android.persistent.PlacedReceiver;
import com.almeren.client.android.persistent.SleepSender;
import com.almeren.client.android.persistent.TrackingPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifecycleManagerTest {
	private Application app;
	private LocationManager locations;
	private SensorManager sensors;
	private WifiManager wifi;
	private AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		// Drops the singletons and restores AgentConfig so the test begins like a new process. The
		// two overrides below must come after this call, or reset would undo them.
		SdkTestSupport.reset();
		// Zones have their own test; here they would download tiles.
		AgentConfig.useZoning = false;
		// The client-config sync has its own test; here it would reach the API.
		AgentConfig.configSyncInterval = Long.MAX_VALUE;
		app = RuntimeEnvironment.getApplication();
		locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Gives the shadow sensor manager an accelerometer, which the moving test fetches with
		// getDefaultSensor to build its sensor event.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * Only the BSSID varies between results, so two scans differ as places by that address alone.
	 */
	private static ScanResult accessPoint(String bssid) {
		ScanResult result = new ScanResult();
		result.SSID = "net";
		result.BSSID = bssid;
		result.level = -50;
		return result;
	}

	/**
	 * Declares CHANGE_WIFI_STATE for the package, turns Wi-Fi on and stores a current GPS fix
	 * under lifecycle_prefs. This is the setup the scan-based tests use; the second-tier test runs
	 * without it.
	 */
	private void grantWifi() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.requestedPermissions = new String[] {Manifest.permission.CHANGE_WIFI_STATE};
		wifi.setWifiEnabled(true);
		LocationUtil.saveLocation(app, "lifecycle_prefs", "pref_last_gps_loc",
				new GeoLocation("gps", System.currentTimeMillis(), 47.6, -122.3));
	}

	private void scanFinds(String bssid) {
		shadowOf(wifi).setScanResults(Collections.singletonList(accessPoint(bssid)));
	}

	/**
	 * True only while both a location listener and a sensor listener are registered, which the
	 * tests treat as the collection window being open.
	 */
	private boolean collecting() {
		return !shadowOf(locations).getLocationUpdateListeners().isEmpty()
				&& !shadowOf(sensors).getListeners().isEmpty();
	}

	/**
	 * Asserts that the next alarm carries the ACTION_WAKE intent and returns its trigger time
	 * minus the current elapsed realtime, in milliseconds. With no alarm scheduled, reading
	 * alarm.operation throws NullPointerException.
	 */
	private long nextWakeIn() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals("com.almeren.client.android.persistent.ACTION_WAKE",
				shadowOf(alarm.operation).getSavedIntent().getAction());
		return alarm.triggerAtTime - SystemClock.elapsedRealtime();
	}

	/**
	 * Each fix has 20 m accuracy and is stamped with the current wall-clock and elapsed-realtime
	 * values.
	 */
	private void fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(location);
	}

	@Test
	public void firstTierScanOverlapGoesToSecondTierAndStopEndsTracking() {
		grantWifi();
		scanFinds("00:00:00:00:00:01");
		PlacedAgentInternal.getInstance(app, "app-key");
		SdkTestSupport.idleBackground(0);
		assertTrue(collecting());

		// Idling a full high-frequency window after the stop shows that the window neither keeps
		// collecting nor leaves a wake alarm behind.
		PlacedAgentInternal.stopTracking(app, SleepSender.getInstance(app));
		SdkTestSupport.idleBackground(AgentConfig.getHighFrequencyWindow());
		assertFalse(collecting());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void firstTierScanOfNewPlaceSleepsLong() {
		grantWifi();
		scanFinds("00:00:00:00:00:01");
		// A scan made before the SDK starts records BSSID 01. The scan at start sees only 02, and
		// the test expects no collection and a wake 450000 ms away.
		new WifiScanner(app).scan();
		SdkTestSupport.idleBackground(0);

		scanFinds("00:00:00:00:00:02");
		PlacedAgentInternal.getInstance(app, "app-key");
		SdkTestSupport.idleBackground(0);
		assertFalse(collecting());
		assertEquals(450000, nextWakeIn());

		// Stopping while asleep cancels the wake.
		PlacedAgentInternal.stopTracking(app, SleepSender.getInstance(app));
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void wakeInNewProcessStartsTheSdkOnTheStoredConfigOnce() throws Exception {
		grantWifi();
		scanFinds("00:00:00:00:00:01");
		new WifiScanner(app).scan();
		SdkTestSupport.idleBackground(0);
		scanFinds("00:00:00:00:00:02");
		AgentConfig.setSignificantInterval(app, 60000);
		TrackingPrefs.setAppKey(app, "app-key");
		// Running setUp again drops the singletons as a new process would. The scan record,
		// significant interval and app key written above through the context remain in place.
		setUp();
		// The ACTION_WAKE intent goes straight to the receiver, so the SDK starts without
		// getInstance. Here the expected wake is 90000 ms away.
		new PlacedReceiver().onReceive(app, new Intent(PlacedReceiver.ACTION_WAKE));
		SdkTestSupport.idleBackground(0);
		assertEquals(90000, nextWakeIn());
		// A second cycle would sleep again, from a second later.
		SdkTestSupport.idleBackground(1000);
		// Getting the agent one second later must not start another cycle. Had it started, the
		// wake would again be 90000 ms off instead of the original alarm's remaining 89000.
		PlacedAgent.getInstance(app).getSubjectKey();
		SdkTestSupport.idleBackground(0);
		assertEquals(89000, nextWakeIn());
	}

	@Test
	public void secondTierWindowEndsInShortSleepWhileMovingAndLongSleepWhenNot() {
		PlacedAgentInternal.getInstance(app, "app-key");
		SdkTestSupport.idleBackground(0);
		assertTrue(collecting());

		// This fix and the next are 0.0005 degrees of latitude apart, about 55 m. A single
		// accelerometer sample with gravity on z only is sent before the window ends, and
		// afterwards the test expects the stationary sleep.
		fix(LocationManager.NETWORK_PROVIDER, 47.6000, -122.3000);
		// Advances the clock by minLocationTime, so the second fix arrives that long after the
		// first.
		SdkTestSupport.idleBackground(AgentConfig.minLocationTime);
		fix(LocationManager.NETWORK_PROVIDER, 47.6005, -122.3000);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {0, 0, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		SdkTestSupport.idleBackground(AgentConfig.getHighFrequencyWindow());
		assertFalse(collecting());
		assertEquals(AgentConfig.stationarySleepInterval, nextWakeIn());

		// The alarm wakes the receiver, which starts the next cycle straight in the second tier.
		SdkTestSupport.idleBackground(AgentConfig.stationarySleepInterval);
		// Passes the receiver the exact intent that the scheduled alarm would fire, not a freshly
		// built one.
		new PlacedReceiver().onReceive(app,
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
		SdkTestSupport.idleBackground(0);
		assertTrue(collecting());
		// No fixes are fed in this second-tier window. After timeoutInterval collection has
		// stopped and the wake is sleepInterval away.
		SdkTestSupport.idleBackground(AgentConfig.timeoutInterval);
		assertFalse(collecting());
		assertEquals(AgentConfig.sleepInterval, nextWakeIn());

		// After a long sleep the next run has its first window again.
		SdkTestSupport.idleBackground(AgentConfig.sleepInterval);
		new PlacedReceiver().onReceive(app,
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
		SdkTestSupport.idleBackground(0);
		// After the long sleep, collection is still running past timeoutInterval. This separates
		// this first window from the second-tier one, which stopped after the same time.
		SdkTestSupport.idleBackground(AgentConfig.timeoutInterval);
		assertTrue(collecting());
	}
}
