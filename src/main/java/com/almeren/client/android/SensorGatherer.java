package com.almeren.client.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects accelerometer readings from Android's SensorManager until they are taken.
 */
class SensorGatherer implements SensorEventListener {
	private static SensorGatherer instance;

	private final SensorManager manager;
	private final List<SensorReading> records = new ArrayList<SensorReading>();

	private SensorGatherer(Context context) {
		manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public static synchronized SensorGatherer getInstance(Context context) {
		if (instance == null) {
			instance = new SensorGatherer(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Readings are delivered on the handler's thread; a device without an accelerometer gives
	 * none.
	 */
	public void start(Handler handler) {
		Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME, handler);
		}
	}

	public void stop() {
		manager.unregisterListener(this);
	}

	public synchronized List<SensorReading> takeRecords() {
		List<SensorReading> taken = new ArrayList<SensorReading>(records);
		records.clear();
		return taken;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		SensorReading reading = new SensorReading();
		reading.setType(event.sensor.getStringType());
		reading.setValues(event.values);
		reading.setAccuracy(event.accuracy);
		reading.setTimestamp(event.timestamp);
		// The event's own time (nanoseconds since boot) as wall clock milliseconds.
		reading.setTime(System.currentTimeMillis()
				- (SystemClock.elapsedRealtimeNanos() - event.timestamp) / 1000000L);
		synchronized (this) {
			records.add(reading);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
