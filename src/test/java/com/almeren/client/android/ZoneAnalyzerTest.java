/*
 * Checks how ZoneAnalyzer picks a zone from cached tile data. cacheCentroidNorth writes the same
 * zone JSON into the DiskLruCache entry of each tile around a fixed point. detectAt runs the
 * analyzer with a provider placed some meters north of that point. Meters become degrees of
 * latitude at 111195 m per degree, so 50 m is about 0.00045 degrees. Zone state kept in zone_prefs
 * carries over between calls, so tests clear it when a fresh tile search is wanted.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoneAnalyzerTest {
	private static final double LAT = 47.6, LON = -122.3, METERS_PER_DEGREE = 111195;
	private Application app;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** Caches the zone data of every tile around the point with one centroid this far north. */
	private void cacheCentroidNorth(double meters) throws Exception {
		// A negative distance writes {} instead, which is tile data with no centroid.
		String json = meters < 0 ? "{}" : "{\"zones\":{\"centroids\":[[" + (LAT + meters / METERS_PER_DEGREE)
				+ "," + LON + "]]}}";
		// The cache is opened as version 1 with one value per entry and a 1000000-byte limit;
		// entry keys are the lower-cased tile ids.
		DiskLruCache cache = DiskLruCache.open(new ZoneAndroidProvider(app).getCacheDirectory(), 1, 1, 1000000L);
		for (String tile : TileUtils.getTileIds(new GeoLocation(null, null, LAT, LON))) {
			DiskLruCache.Editor editor = cache.edit(tile.toLowerCase());
			OutputStream out = editor.newOutputStream(0);
			out.write(json.getBytes());
			out.close();
			editor.commit();
		}
		cache.close();
	}

	private Zone detectAt(double metersNorth) {
		ZoneAndroidProvider provider = new ZoneAndroidProvider(app);
		provider.setLocation(new GeoLocation(null, null, LAT + metersNorth / METERS_PER_DEGREE, LON));
		ZoneAnalyzer analyzer = new ZoneAnalyzer();
		analyzer.setProvider(provider);
		return analyzer.detectZone();
	}

	@Test
	public void zoneFollowsTheDistanceToTheClosestCentroid() throws Exception {
		cacheCentroidNorth(50);
		// A centroid 50 m away gives COMMERCIAL, 1000 m gives RESIDENTIAL and 300 m gives UNKNOWN.
		assertEquals(Zone.COMMERCIAL, detectAt(0));
		// Within the commercial threshold of the stored centroid the zone is kept without a search.
		cacheCentroidNorth(-1);
		assertEquals(Zone.COMMERCIAL, detectAt(20));

		// Clearing zone_prefs drops the stored centroid, so the next detection searches the tiles
		// again.
		app.getSharedPreferences("zone_prefs", 0).edit().clear().commit();
		cacheCentroidNorth(1000);
		assertEquals(Zone.RESIDENTIAL, detectAt(0));
		cacheCentroidNorth(300);
		assertEquals(Zone.UNKNOWN, detectAt(0));
	}

	@Test
	public void zoneCheckClosesTheTileCache() throws Exception {
		cacheCentroidNorth(50);
		final List<DiskLruCache> opened = new ArrayList<DiskLruCache>();
		// Records every cache the provider opens, so the test can check that the first one is
		// closed once detectZone returns.
		ZoneAndroidProvider provider = new ZoneAndroidProvider(app) {
			@Override
			protected DiskLruCache getCache() {
				opened.add(super.getCache());
				return opened.get(opened.size() - 1);
			}
		};
		provider.setLocation(new GeoLocation(null, null, LAT, LON));
		ZoneAnalyzer analyzer = new ZoneAnalyzer();
		analyzer.setProvider(provider);
		assertEquals(Zone.COMMERCIAL, analyzer.detectZone());
		try {
			// DiskLruCache throws IllegalStateException when a closed cache is used, so reaching
			// fail means detectZone left the cache open.
			opened.get(0).get("tile");
			fail("the cache is still open");
		} catch (IllegalStateException closed) {
			// the next cycle's provider opens it again and reads the same tile
		}
		app.getSharedPreferences("zone_prefs", 0).edit().clear().commit();
		assertEquals(Zone.COMMERCIAL, detectAt(0));
	}

	@Test
	public void noLocationOrNoZoneDataIsUnknown() throws Exception {
		// The provider here has no location set.
		assertEquals(Zone.UNKNOWN, new ZoneAnalyzer() {{ setProvider(new ZoneAndroidProvider(app)); }}.detectZone());
		cacheCentroidNorth(-1);
		assertEquals(Zone.UNKNOWN, detectAt(0));
	}
}
