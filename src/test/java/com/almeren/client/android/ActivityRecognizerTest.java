/*
 * Runs ActivityRecognizer.recognizeActivity under Robolectric on synthetic readings: gravity on
 * the z axis plus a 1.5 Hz sine. The tests expect 0 for a swing of 3, 1 for no swing, and 2 for
 * one or twenty readings or for gyroscope readings of the swinging shape.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityRecognizerTest {

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset();
	}

	/** Readings spread over the duration in ms, swinging by the amplitude at 1.5 Hz. */
	private static List<SensorReading> readings(int count, long duration, float amplitude, String type) {
		List<SensorReading> readings = new ArrayList<SensorReading>();
		for (int i = 0; i < count; i++) {
			// The times run evenly from 0 to the duration. With 81 readings over 4000 ms they are
			// 50 ms apart. A count of 1 would divide by zero here.
			long time = i * duration / (count - 1);
			SensorReading reading = new SensorReading();
			reading.setType(type);
			reading.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
			reading.setTime(time);
			// At 1.5 Hz one cycle lasts about 667 ms, so a 4000 ms series holds six full cycles.
			reading.setValues(new float[] {0, 0, 9.8f + amplitude * (float) Math.sin(2 * Math.PI * 1.5 * time / 1000)});
			readings.add(reading);
		}
		return readings;
	}

	@Test
	public void walkingAndStandingStillAreTold() {
		// Both series have 81 readings over 4000 ms, 20 per second, and differ only in amplitude.
		assertEquals(0, ActivityRecognizer.recognizeActivity(readings(81, 4000, 3, Sensor.STRING_TYPE_ACCELEROMETER)));
		assertEquals(1, ActivityRecognizer.recognizeActivity(readings(81, 4000, 0, Sensor.STRING_TYPE_ACCELEROMETER)));
		// A scan of a fractional number of seconds.
		assertEquals(0, ActivityRecognizer.recognizeActivity(readings(40, 1900, 3, Sensor.STRING_TYPE_ACCELEROMETER)));
	}

	@Test
	public void tooFewReadingsAreUnknown() {
		// readings(1, ...) would divide by zero, so two readings are built and only the first is
		// kept.
		assertEquals(2, ActivityRecognizer.recognizeActivity(readings(2, 4000, 3, Sensor.STRING_TYPE_ACCELEROMETER).subList(0, 1)));
		// Twenty readings over 4000 ms lie about 210 ms apart, and the test expects this sparse
		// series to be unknown.
		assertEquals(2, ActivityRecognizer.recognizeActivity(readings(20, 4000, 3, Sensor.STRING_TYPE_ACCELEROMETER)));
		// The series has the same shape as the swinging one but is typed as gyroscope, and the
		// test expects it to be unknown.
		assertEquals(2, ActivityRecognizer.recognizeActivity(readings(81, 4000, 3, Sensor.STRING_TYPE_GYROSCOPE)));
	}
}
