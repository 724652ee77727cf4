/*
 * Maps a location onto a grid of tiles a tenth of a degree wide and names them. getNeighbourTiles
 * rounds the location to the nearest tenth and returns the 3×3 block of tile points around it. It
 * clamps latitude at the poles and wraps longitude across the antimeridian. getTileIds names those
 * nine points with getTileName, in row order from north-west to south-east.
 */
package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

class TileUtils {

	public static List<String> getTileIds(GeoLocation position) {
		
		if(position == null){
			throw new IllegalArgumentException("must provide a location");
		}
		List<String> tileIds = new ArrayList<String>();
		List<GeoLocation> neighbours = getNeighbourTiles(position);
		
		for(GeoLocation p : neighbours){
			String tileKey = getTileName(p);
			tileIds.add(tileKey);
		}
		return tileIds;
	}
	
	public static List<GeoLocation> getNeighbourTiles(GeoLocation center) {
		if(center == null){
			throw new IllegalArgumentException("must provide a location");
		}
		List<GeoLocation> neighbours = new ArrayList<GeoLocation>();
		int[] lats = new int[9];
		int[] lngs = new int[9];
		// Coordinates are scaled to tenths and rounded; e.g. latitude 37.77 becomes 377.7, then
		// 378, so the center row is 37.8.
		double y = center.getLatitude() * 10;
		double x = center.getLongitude() * 10;
		double realY = Math.round(y);
		double realX = Math.round(x);

		// Index 0 is the north-west tile, index 8 the south-east tile
		for (int i = 0; i < lats.length; i++) {
			if (i < 3) {
				lats[i] = ((int) realY) + 1;
			} else if (i > 5) {
				lats[i] = ((int) realY) - 1;

			} else {
				lats[i] = ((int) realY);
			}
			// Clamping means points near a pole can repeat. Example: a center at 90.0 gives 900
			// for both the top and middle rows, so getTileIds returns duplicate names.
			if (lats[i] > 90 * 10) {
				lats[i] = 90 * 10;
			} else if (lats[i] < -90 * 10) {
				lats[i] = -90 * 10;
			}
		}

		for (int i = 0; i < lngs.length; i++) {
			if (i % 3 == 2) {
				lngs[i] = ((int) realX) + 1;
			} else if (i % 3 == 0) {
				lngs[i] = ((int) realX) - 1;
			} else {
				lngs[i] = ((int) realX);
			}
			// Example: longitude 179.96 rounds to 1800, so the east column is 1801 − 3600 = −1799,
			// which is −179.9.
			if (lngs[i] > 180 * 10) {
				lngs[i] -= 360 * 10;
			} else if (lngs[i] < -180 * 10) {
				lngs[i] += 360 * 10;
			}
		}

		for (int i = 0; i < 9; i++) {
			GeoLocation p = new GeoLocation();
			p.setLatitude(lats[i] / 10.0);
			p.setLongitude(lngs[i] / 10.0);
			neighbours.add(p);
		}

		return neighbours;
	}

	/**
	 * Example: 37.77, −122.42 gives 378 and 1224, so the name is "tile_378N1224W". The hemisphere
	 * letter comes from the unrounded sign, so latitude −0.04 pads to "000" but is labeled S.
	 */
	public static String getTileName(GeoLocation center) {
		if(center == null){
			throw new IllegalArgumentException("must provide a location");
		}
		double y = center.getLatitude() * 10;
		double x = center.getLongitude() * 10;
		String yStr = Integer.toString((int) Math.round(Math.abs(y)));
		String xStr = Integer.toString((int) Math.round(Math.abs(x)));
		while (yStr.length() < 3) {
			yStr = "0" + yStr;
		}
		while (xStr.length() < 4) {
			xStr = "0" + xStr;
		}
		return "tile_" + ((y < 0) ? (yStr + 'S') : (yStr + 'N'))
				+ ((x < 0) ? (xStr + 'W') : (xStr + 'E'));

	}
}
