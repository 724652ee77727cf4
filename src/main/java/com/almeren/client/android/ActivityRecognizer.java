package com.almeren.client.android;

import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.List;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Uses accelerometer data to detect the users activity during a scan.
 *
 */
class ActivityRecognizer
{
	/**
	 * Returns 0 for walking, 1 for stationary and 2 for unknown, matching activityName.
	 */
	private static int classifyActivity(final float fundamentalFreq, final float magnitude)
	{
		AgentLog.logInfo("ActivityRecognizer", "fundamental freq: ", fundamentalFreq);
		AgentLog.logInfo("ActivityRecognizer", "magnitude: ", magnitude);
		int activity = 0;
		// Walking needs a strong peak at a step-like rate between 0.8 and 2 Hz.
		if (magnitude > 5 && fundamentalFreq < 2 && fundamentalFreq > 0.8)
		{
			activity = 0;
		}
		else
		{
			// A weak spectrum means the device is still; a strong one off the walking band is unknown.
			if (magnitude < AgentConfig.stationaryMagnitude)
			{
				activity = 1;
			}
			else
			{
				activity = 2;
			}
		}
		return activity;
	}

	/**
	 * Uses the accelerometer reading passed in to determine what activity the
	 * user is doing.
	 *
	 * @param sensorReadings from the accelerometer retrieved during a scan
	 * @return activity
	 */
	public static int recognizeActivity(final List<SensorReading> sensorReadings)
	{
		int activity = 2;
		final List<SensorReading> accelerometerReadings = new ArrayList<SensorReading>();

		if (sensorReadings != null && !sensorReadings.isEmpty())
		{
			for (SensorReading sensor : sensorReadings) {
				// Only the accelerometer's readings take part in the analysis.
				if (Sensor.STRING_TYPE_ACCELEROMETER.equals(sensor.getType())) {
					accelerometerReadings.add(sensor);
				}
			}
		}

		// With fewer than two readings there is no duration to measure.
		if (accelerometerReadings.size() < 2)
		{

			AgentLog.logVerbose("ActivityRecognizer", "Activity: unknown less than 2 data points");
			EventLogger.logUnchecked("activity", "unknown");
			activity = 2;
		}
		else
		{
			final SensorReading lastReading = accelerometerReadings.get(accelerometerReadings.size() - 1);
			final SensorReading firstReading = accelerometerReadings.get(0);

			final float scanDurationInSec = (lastReading.getTime() - firstReading.getTime()) / 1000f;

			AgentLog.logInfo("ActivityRecognizer", "# total accelerometer readings: ",
					accelerometerReadings.size());
			// The required reading count is AgentConfig.minSampleRate times the duration, so 10 and
			// 5 s need 50 readings.
			if (accelerometerReadings.size() < AgentConfig.minSampleRate * scanDurationInSec)
			{
				AgentLog.logInfo("ActivityRecognizer", "Activity: unknown, frequency less than ",
						AgentConfig.minSampleRate + "Hz in " + accelerometerReadings.size() + " readings");
				EventLogger.logUnchecked("activity", "unknown");
				activity = 2;
			}
			else
			{
				AgentLog.logInfo("ActivityRecognizer", "duration (sec): ", scanDurationInSec);
				final float[] magnitudes = new float[accelerometerReadings.size()];

				for (int i = 0; i < magnitudes.length; i++)
				{
					magnitudes[i] = (float) Math
							.sqrt(accelerometerReadings.get(i).getValues()[0]
									* accelerometerReadings.get(i).getValues()[0]
									+ accelerometerReadings.get(i).getValues()[1]
											* accelerometerReadings.get(i).getValues()[1]
									+ accelerometerReadings.get(i).getValues()[2]
											* accelerometerReadings.get(i).getValues()[2]);

				}

				final float[] fftMags = computeMagnitudeSpectrum(magnitudes);
				float fftMagMax = 0;
				int fftMaxIndex = 0;
				for (int i = 0; i < fftMags.length; i++)
				{
					// Bin 0 is the DC term (mean magnitude, mostly gravity), so it is skipped when
					// finding the dominant frequency.
					if (fftMags[i] > fftMagMax && i > 0)
					{
						fftMagMax = fftMags[i];
						fftMaxIndex = i;
					}
				}
				// Bin index over duration gives Hz: bin 6 over a 4 s scan is 1.5 Hz.
				final float freq = fftMaxIndex / scanDurationInSec;

				activity = classifyActivity(freq, fftMagMax);
				AgentLog.logInfo("ActivityRecognizer", "Activity: ", activity);
				EventLogger.logUnchecked("activity", activityName(activity));
			}
		}

		return activity;
	}

	private static String activityName(int type) {
		String name = null;
		switch (type) {
			case 0:
				name = "walking";
				break;
			case 1:
				name = "stationary";
				break;
			case 2:
				// This string is what gets sent as the event value, spelled as it stands.
				name = "uknown";
				break;
			default: break;
		}
		return name;
	}
	
	private static float[] computeMagnitudeSpectrum(final float[] input)
	{
		final FloatFFT_1D fft = new FloatFFT_1D(input.length);

		// Half the input length is kept, one value per frequency bin up to the Nyquist bin.
		final float[] mags = new float[input.length / 2];
		final float[] real = input.clone();
		fft.realForward(real);

		for (int i = 0; i < mags.length; i++)
		{
			if (i == 0)
			{
				// real[0] holds the DC component, stored as is rather than as a magnitude.
				mags[i] = real[0];
			}
			else
			{
				// For i above 0 the transformed array holds real and imaginary parts in adjacent
				// slots 2i and 2i+1.
				mags[i] = (float) Math.sqrt(real[2 * i] * real[2 * i] + real[2 * i + 1]
						* real[2 * i + 1]);

			}
		}

		return mags;
	}

}
