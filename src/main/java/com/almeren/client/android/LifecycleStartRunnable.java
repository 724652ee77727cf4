package com.almeren.client.android;

/**
 * Runnable that calls the owner's onSensorDataReady when run: posted when the first tier's WiFi
 * scan results arrive.
 */
class LifecycleStartRunnable implements Runnable {

	final LifecycleManager owner;

	LifecycleStartRunnable(LifecycleManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.onSensorDataReady();
	}

}
