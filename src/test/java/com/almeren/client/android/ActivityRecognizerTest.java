package com.almeren.client.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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

	/** Accelerometer readings every 50 ms for 4 s, swinging by the amplitude at 1.5 Hz. */
	private static List<SensorReading> readings(int count, float amplitude, int accuracy) {
		List<SensorReading> readings = new ArrayList<SensorReading>();
		for (int i = 0; i < count; i++) {
			long time = i * 4000L / (count - 1);
			SensorReading reading = new SensorReading();
			reading.setAccuracy(accuracy);
			reading.setTime(time);
			reading.setValues(new float[] {0, 0, 9.8f + amplitude * (float) Math.sin(2 * Math.PI * 1.5 * time / 1000)});
			readings.add(reading);
		}
		return readings;
	}

	@Test
	public void walkingAndStandingStillAreTold() {
		assertEquals(0, ActivityRecognizer.recognizeActivity(readings(81, 3, 1)));
		assertEquals(1, ActivityRecognizer.recognizeActivity(readings(81, 0, 1)));
	}

	@Test
	public void tooFewReadingsAreUnknown() {
		assertEquals(2, ActivityRecognizer.recognizeActivity(readings(2, 3, 1).subList(0, 1)));
		assertEquals(2, ActivityRecognizer.recognizeActivity(readings(20, 3, 1)));
		assertEquals(2, ActivityRecognizer.recognizeActivity(readings(81, 3, 0)));
	}
}
