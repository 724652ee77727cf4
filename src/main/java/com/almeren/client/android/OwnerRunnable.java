/*
 * A Runnable whose run calls onSecondTierFallback on the LifecycleManager it was built with.
 */
package com.almeren.client.android;

class OwnerRunnable implements Runnable {

	final LifecycleManager owner;
	
	OwnerRunnable(LifecycleManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.onSecondTierFallback();
	}

}
