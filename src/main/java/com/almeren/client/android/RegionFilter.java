package com.almeren.client.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Utility class for determining if the device is in an area that
 * is currently supported by the Placed Service.
 */
class RegionFilter {
	private static final double usBounds[][] = new double[][] {{49.023461, -123.332977}, {49.081062, -95.253296}, {49.453843, -95.275269},
		{49.382373,-94.682007},{48.871941,-94.462280},{48.669199,-92.660523},{48.092757,-89.309693},
		{48.385442,-88.320923},{46.694667,-83.917237},{45.444717,-82.269288},{43.229195,-82.093506},
		{42.016652,-82.928467},{42.892064,-79.302979},{43.500752,-79.312134},{43.731414,-78.587036},
		{43.755225,-76.906128},{45.120053,-75.027466},{45.151053,-71.764527},{47.546872,-69.347534},
		{47.279229,-67.710572},{45.713851,-67.359009},{44.793531,-66.677857},{35.029996,-73.264161},
		{27.683528,-79.636231},{24.397133,-79.916382},{24.096619,-83.607788},{25.700938,-97.979737},
		{26.372185,-99.429932},{31.015279,-107.384034},{31.240985,-111.317139},{32.491230,-115.535889},
		{32.268555,-118.831788},{39.876019,-126.610108},{48.560250,-125.202027},{48.231991,-123.488159},
		{48.412796,-123.140717},{48.694586,-123.278046},{48.763431,-123.014374}};

	private static final double alaskaBounds[][] = new double[][] {{71.828840,-140.148927},{52.214339,-139.936525},
		{50.513427,-175.444338},{72.711903,-165.424806}};
	
	private static final double hawaiiBounds[][] = new double[][] {{23.684774,-162.227784},{23.644524,-151.834717},
		{17.644022,-151.878663},{18.041421,-162.601319}};
	
	
	//US, Virgin Islands & Puerto Rico
	private static final double puertoRicoBounds[][] = new double[][] {{18.669665,-67.508698},{18.604601,-65.174103},
		{17.774843,-65.185089},{17.743455,-67.558136}};
	
	/**
	 * Check if the device is in an area where the Placed Service is available.
	 * @param ctx the application Context.
	 * @return true if the device is in a covered area, or we are unable to detect
	 * the devices current location.  False if we are not in a covered location.
	 */
	public static boolean isInCoverageArea(Context ctx){
		LocationManager lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		Location loc = null;
		try{
			loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e){
			AgentLog.logWarning("could not get gps provider");
		}
		
		if (loc == null)
		{
			try{
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			catch (Exception e)
			{
				AgentLog.logWarning("could not get network provider");
			}
		}
		// A fix at exactly 0,0 is treated like no fix at all, so the device counts as covered.
		if (loc != null && (loc.getLatitude() != 0 || loc.getLongitude() != 0))
			return isInCoveredRegion(new GeoLocation(null, null, loc.getLatitude(), loc.getLongitude()));
		else
			return true;
	}
	
	/**
	 * Check if the given location is in a covered area.
	 * @param loc location to check.
	 * @return true if the location is in a covered area.
	 */
	public static boolean isInCoveredRegion(GeoLocation loc){
		// The cheap box test runs first so most points outside it skip the polygon walks.
		return isInBoundingBox(loc) && isInAnyRegion(loc);
	}
	
	
	/**
	 * Ray casting test: true when a ray from the point crosses the edge from vertex1 to vertex2.
	 * Vertices are {lat, lon}. The first test makes sure the edge spans the point's latitude, and
	 * the sign of the cross product, flipped by edge direction, tells which side the point is on.
	 */
	private static boolean crossesEdge(GeoLocation loc, double vertex1[], double vertex2[]) {
		double lat = loc.getLatitude();
		double lon = loc.getLongitude();
		boolean crosses = ((lat > vertex1[0]) != (lat > vertex2[0])) 
			? (((vertex2[0] > vertex1[0])) 
			? (((lon - vertex1[1]) * (vertex2[0] - vertex1[0])) 
				- ((vertex2[1] - vertex1[1]) * (lat - vertex1[0]))) < 0 
			: (((lon - vertex1[1]) * (vertex2[0] - vertex1[0]))
				- ((vertex2[1] - vertex1[1]) * (lat - vertex1[0]))) > 0)
			: false;
		return crosses;
	}
	
	/**
	 * Even-odd rule: each crossed edge toggles the result. Starting with the last vertex closes
	 * the polygon, so the first vertex need not be repeated at the end.
	 */
	private static boolean isInPolygon(GeoLocation loc, double[][] verts){
		boolean contains = false;
		double vp[] = verts[verts.length - 1];
		for (int i = 0; i < verts.length; i++){
			boolean ce = crossesEdge(loc, vp, verts[i]);
			vp = verts[i];
			contains ^= ce;
		}
		return contains;
	}
	
	private static boolean isInAnyRegion(GeoLocation loc){
		return isInPolygon(loc, alaskaBounds) || isInPolygon(loc, hawaiiBounds) || isInPolygon(loc, usBounds) || isInPolygon(loc, puertoRicoBounds);
	}
	
	private static boolean isInBoundingBox(GeoLocation loc){
		double lat = loc.getLatitude();
		double lon = loc.getLongitude();
		// Rough box of lon -180 to -55 and lat 15 to 90, with open bounds, around all four
		// polygons.
		return (lon < -55 && lon > -180) && (lat > 15 && lat < 90);
	}
	
}
