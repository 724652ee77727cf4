package com.almeren.client.android;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Compares two WiFi scans.
 */
class WifiScanReporter {

	/**
	 * True when the scans share an access point (the same BSSID); a missing scan shares none.
	 */
	public boolean isOverlapping(List<DomainWifi> current, List<DomainWifi> previous) {
		if (current == null || previous == null) {
			return false;
		}
		Set<String> bssids = new HashSet<String>();
		for (DomainWifi wifi : previous) {
			bssids.add(wifi.getBssid());
		}
		for (DomainWifi wifi : current) {
			if (wifi.getBssid() != null && bssids.contains(wifi.getBssid())) {
				return true;
			}
		}
		return false;
	}
}
