package com.almeren.client.android.persistent;

/**
 * Build flags of the persistent package; DEBUG turns on Log2's output. This is the debug build,
 * the variant Android's unit tests run.
 */
final class BuildConfig {
	public static final boolean DEBUG = true;
}
