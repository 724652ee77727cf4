package com.almeren.client.android;

/**
 * Runnable that calls the owner's checkLocationStatus when run: the second tier's window timeout.
 */
class LifecycleStopRunnable implements Runnable {

	final LifecycleManager owner;

	LifecycleStopRunnable(LifecycleManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.checkLocationStatus();
	}

}
