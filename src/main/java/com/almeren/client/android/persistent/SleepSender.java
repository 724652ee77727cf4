package com.almeren.client.android.persistent;

import android.content.Context;
import android.content.Intent;

import com.almeren.client.android.Ticker;

/**
 * Send sleep (delayed) message to the PlacedReceiver
 */
public class SleepSender implements Ticker {

	private Context context;
	/**
	 * Created once per process and reused; the first caller's context is the one converted to the
	 * application context and kept.
	 */
	private static SleepSender instance;

	
	private SleepSender(Context context) {
        // use the app context to try and prevent leaks
		this.context = context;
	}
	
	public static SleepSender getInstance(Context context) {
	    if (instance == null) {
	        instance = new SleepSender(context.getApplicationContext());
	    }
	    return instance;
	}

	@Override
	public void stop() {
	    // passing 0 sends the sleep message without a sleep duration extra
	    onTick(0);
	}

	@Override
	public void onTick(long duration) {
	    Intent i = new Intent("com.almeren.client.android.persistent.ACTION_SLEEP");
		// A zero or negative duration adds no "es" extra, which is how stop() asks for a sleep
		// message with no duration.
		if (duration > 0L) {
			i.putExtra("es", duration);
		}
	    // The receiver is invoked directly on the calling thread rather than broadcast, so its
	    // work runs before onTick returns.
	    new PlacedReceiver().onReceive(context, i);
	}

}
