package com.almeren.client.android;

/**
 * The kind of area ZoneAnalyzer places the device in.
 */
enum Zone {
	UNKNOWN, COMMERCIAL, RESIDENTIAL
}
