/*
 * Checks RegionFilter.isInCoverageArea against the network provider's last known location, set on
 * the shadow LocationManager. A point in Seattle is covered and London is not. A Vancouver point
 * is not covered either, and with no last location the device counts as covered.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegionFilterTest {

	/**
	 * A null latitude leaves the last known location unset, so the filter sees no location at all.
	 */
	private boolean coveredAt(Double lat, double lon) {
		Application app = RuntimeEnvironment.getApplication();
		if (lat != null) {
			Location location = new Location(LocationManager.NETWORK_PROVIDER);
			location.setLatitude(lat);
			location.setLongitude(lon);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		}
		return RegionFilter.isInCoverageArea(app);
	}

	@Test
	public void seattleIsCovered() {
		assertTrue(coveredAt(47.6, -122.3));
	}

	@Test
	public void londonIsNot() {
		assertFalse(coveredAt(51.5, -0.1));
	}

	@Test
	public void vancouverInsideTheBoxButOutsideThePolygonsIsNot() {
		assertFalse(coveredAt(49.28, -123.12));
	}

	@Test
	public void noLastLocationCountsAsCovered() {
		assertTrue(coveredAt(null, 0));
	}
}
