package com.almeren.client.android.persistent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.almeren.client.android.PlacedAgentInternal;

/**
 * Keeps the tracking lifecycle going between cycles. A sleep message ("es" = sleep in
 * milliseconds) sets an alarm that wakes this receiver when the sleep is over; a sleep message
 * without a duration cancels that alarm. Any other intent, such as that alarm, starts the SDK
 * when this process has not started it; otherwise it syncs the client config when it is due and
 * starts the next tracking cycle. The host app registers this receiver
 * in its manifest.
 */
public class PlacedReceiver extends BroadcastReceiver {
	static final String ACTION_SLEEP = "com.almeren.client.android.persistent.ACTION_SLEEP";
	public static final String ACTION_WAKE = "com.almeren.client.android.persistent.ACTION_WAKE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_SLEEP.equals(intent.getAction())) {
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent wake = PendingIntent.getBroadcast(context, 0,
					new Intent(ACTION_WAKE, null, context, PlacedReceiver.class),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			if (intent.hasExtra("es")) {
				Log2.debug("PlacedReceiver", "sleeping for " + intent.getLongExtra("es", 0L));
				alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + intent.getLongExtra("es", 0L), wake);
			} else {
				alarms.cancel(wake);
			}
		} else if (!PlacedAgentInternal.isStarted()) {
			// A new process: start the SDK as the host does, with the stored key and config.
			PlacedAgentInternal.getInstance(context, TrackingPrefs.getAppKey(context));
		} else {
			PlacedAgentInternal.syncClientConfig(context);
			PlacedAgentInternal.startTracking(context, SleepSender.getInstance(context));
		}
	}
}
