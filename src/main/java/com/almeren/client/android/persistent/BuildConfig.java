package com.almeren.client.android.persistent;

/**
 * Build flags of the persistent package; DEBUG turns on Log2's output.
 */
final class BuildConfig {
	public static final boolean DEBUG = false;
}
