package com.almeren.client.android;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Hold location and distance threshold information used by
 * {@link ZoneAnalyzer} to determine the likelihood that a user is in their
 * Residential Zone.
 *
 */
abstract class ZoneProvider
{
	
	/**
	 * Built lazily by getCentroids and kept once set, so later calls reuse it even if location
	 * changes; null means not yet loaded.
	 */
	protected List<double[]> centroids;
	protected GeoLocation location;
	private DiskLruCache cache;

	/**
	 * Set the current location.
	 *
	 * @param location
	 *            the new location
	 */
	public abstract void setLocation(final GeoLocation location);

	/**
	 * Set the closest known Residential Zone to the current location.
	 *
	 * @param location
	 *            the closest known Residential Zone
	 */
	public abstract void setClosestLocation(final GeoLocation location);

	/**
	 * Sets the zone.
	 *
	 * @param zone
	 *            the new zone
	 */
	public abstract void setZone(final Zone zone);

	/**
	 * Sets the distance threshold.
	 *
	 * @param distance
	 *            the new threshold
	 */
	public abstract void setThreshold(final double distance);

	/**
	 * Returns the current location.
	 *
	 * @return the current location
	 */
	public abstract GeoLocation getLocation();

	/**
	 * Returns the closest known Residential Zone to the current location.
	 *
	 * @return the closest location
	 */
	public abstract GeoLocation getClosestLocation();

	/**
	 * Returns the Zone for the current location.
	 *
	 * @return the zone
	 */
	public abstract Zone getZone();

	/**
	 * Returns the threshold used to determine that a location is within the
	 * Residential Zone.
	 *
	 * @return the threshold
	 */
	public abstract double getThreshold();
	
	protected void prepare() {};
	
	/**
	 * Returns the directory for storing the S3 zone data
	 */
	
	public abstract File getCacheDirectory();
	
	public ZoneProvider()
	{		
	}
	/**
	 * 
	 * @return A list of centroids for the given device's location
	 */
	public List<double[]> getCentroids() {
		// With no location there is no tile to look up, so null is returned rather than an empty
		// list.
		if (location == null) {
			return null;
		}
		
		// Called before the null check so a subclass can reset or fill centroids before they are
		// reused.
		prepare();
		
		if (centroids == null) {
			final List<double[]> zoneCentroids = new ArrayList<double[]>();
			for (String tileId: TileUtils.getTileIds(location)) {
				// A tile that fails to load adds nothing, so the result may be empty but is never
				// null once built.
				zoneCentroids.addAll(loadZone(tileId));
			}
			centroids = zoneCentroids;
		}
		return centroids;
	}

	private void cacheZone(String zoneId, String sZone)
	{
		if (getCache() != null)
		{
			DiskLruCache.Editor edit = null;

			try
			{
				// Keys are lowercased with a fixed locale so the same tile id always maps to one
				// cache entry regardless of device locale.
				edit = getCache().edit(zoneId.toLowerCase(Locale.US));
				if (edit != null)
				{
					final BufferedOutputStream out = new BufferedOutputStream(edit.newOutputStream(0));
					try
					{
						out.write(sZone.getBytes());
					}
					finally
					{
						out.close();
					}
					// The entry is committed only after the stream is closed; on an IOException
					// the edit is aborted below so no partial entry remains.
					edit.commit();
					getCache().flush();
					AgentLog.logDebug("ZoneProvider", "zone put in cache ", zoneId);
				}
			}
			catch (final IOException e)
			{
				AgentLog.logError("ZoneProvider", "Error putting zone in cache ", zoneId, e);
				try
				{
					if (edit != null)
					{
						edit.abort();
					}
				}
				catch (final IOException e1)
				{
				}
			}
		}
	}

	/**
	 * Any cache read error counts as not cached, which sends the caller to download the tile
	 * again.
	 */
	private boolean isCached(String zoneId)
	{
		boolean bRet = false;
		if (getCache() != null)
		{
			DiskLruCache.Snapshot snap = null;

			try
			{
				snap = getCache().get(
						zoneId.toLowerCase(Locale.US));
				bRet = (null != snap);
			}
			catch (final IOException e)
			{
				AgentLog.logError("ZoneProvider", "Error getting zone from cache", e);
			}
			finally
			{
				if (null != snap)
				{
					// The snapshot is only probed for existence, so it is closed right away to
					// release its stream.
					snap.close();
				}
			}
			AgentLog.logInfo("ZoneProvider", "Zone Key ", zoneId.toLowerCase(Locale.US) + (bRet ? " in" : " NOT in")
					+ " cache");
		}
		return bRet;
	}

	/**
	 * A centroid that fails to parse is skipped and the rest are kept; a missing "zones" or
	 * "centroids" key yields an empty list.
	 */
	List<double[]> parseCentroids(JSONObject zoneJson)
	{
		final List<double[]> centroids = new ArrayList<double[]>();
		try
		{
			final JSONArray jsonCentroids = zoneJson.getJSONObject("zones").getJSONArray(
					"centroids");
			for (int i = 0; i < jsonCentroids.length(); i++)
			{
				try
				{
					final JSONArray jsonCentroid = jsonCentroids.getJSONArray(i);
					final double[] centroid = new double[2];
					// Index 0 is used as latitude and index 1 as longitude by findClosestCentroid.
					centroid[0] = jsonCentroid.getDouble(0);
					centroid[1] = jsonCentroid.getDouble(1);
					centroids.add(centroid);

				}
				catch (final JSONException e)
				{
					AgentLog.logError("ZoneProvider", "Could not parse zone centroid", e);
				}
			}
		}
		catch (final JSONException e)
		{
			AgentLog.logVerbose("ZoneProvider", "Could not parse zone json");
		}
		catch (final NullPointerException e)
		{
			AgentLog.logDebug("ZoneProvider", "No json to parse");
		}
		return centroids;
	}

	List<double[]> loadZone(String zoneKey)
	{
		List<double[]> centroids;
		if (!isCached(zoneKey))
		{
			// Both branches log an event, so each tile lookup records whether it came from the
			// network or the cache.
			EventLogger.log("zone_s3", zoneKey);			
			centroids = downloadZone(zoneKey);
		}
		else
		{
			EventLogger.log("zone_cache", zoneKey);			
			centroids = loadZoneFromCache(zoneKey);
		}
		return centroids;
	}

	List<double[]> downloadZone(String zoneTile)
	{
		String filename = zoneTile;
		final String fileUrl = "https://s3.amazonaws.com/example-zone-data/zoning_data/tiles_r20/"
				+ filename;
		URL file;
		HttpURLConnection urlConnection = null;
		List<double[]> centroids = new ArrayList<double[]>();
		try
		{
			file = new URL(fileUrl);
			// Sets a process-wide system property, so it affects every later HTTP connection in
			// the app, not just this one.
			System.setProperty("http.keepAlive", "false");
			urlConnection = (HttpURLConnection) file.openConnection();
			urlConnection.setReadTimeout(120 * 1000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			String response = "";
			try
			{
				final InputStream in = urlConnection.getInputStream();
				final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line = reader.readLine()) != null)
				{
					response += line;
				}
				reader.close();
			}
			catch (final IOException e)
			{
				// A 403 is treated as "no data for this tile": "{}" is cached so the tile is not
				// fetched again and parses to an empty list.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN)
				{
					response = "{}";// File does not exist from server
					// Save blank file to avoid re-requesting
					AgentLog.logDebug("ZoneProvider", "Storing empty file, No data found for: ", zoneTile);
				}
				else
				{
					throw e;
				}
			}
			// Caching happens before parsing, so an unparseable body is stored and later reads
			// from cache will also give no centroids.
			cacheZone(zoneTile, response);
			final JSONObject zoneJson = new JSONObject(response);
			centroids = parseCentroids(zoneJson);
		}
		catch (final JSONException e)
		{
			AgentLog.logError("ZoneProvider", "Error JSON Exception Unable to retreive file: ", fileUrl, e);
		}
		catch (final IOException e)
		{
			AgentLog.logError("ZoneProvider", "Unable to retreive file: ", fileUrl, e);
		}
		catch (final Exception e)
		{
			AgentLog.logError("ZoneProvider", "Error getting file", e);
		}
		finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
		// Every failure path returns an empty list, never null, which getCentroids relies on when
		// calling addAll.
		return centroids;
	}

	/**
	 * Loads the zone json from the cache
	 *
	 * @param zoneKey
	 *            key of the zone tile
	 * @return centroids of the zone
	 */
	List<double[]> loadZoneFromCache(String zoneKey)
	{
		final List<double[]> centroids = new ArrayList<double[]>();
		DiskLruCache.Snapshot snap = null;
		if (getCache() != null)
		{
			try
			{
				snap = getCache().get(
						zoneKey.toLowerCase(Locale.US));
				if (snap == null)
				{
					// Returns the empty list when the entry vanished between isCached and this
					// read.
					return centroids;
				}

				final InputStream is = snap.getInputStream(0);
				if (is != null)
				{
					final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String line;
					String response = "";
					while ((line = reader.readLine()) != null)
					{
						response += line;
					}
					reader.close();
					final JSONObject zoneJson = new JSONObject(response);
					centroids.addAll(parseCentroids(zoneJson));
					AgentLog.logDebug("ZoneProvider", "Read from cache: ", zoneKey);
				}
			}
			catch (final JSONException e)
			{
				AgentLog.logError("ZoneProvider", "Error getting zone from cache ", zoneKey, e);
			}
			catch (final IOException e)
			{
				AgentLog.logError("ZoneProvider", "Error getting zone from cache ", zoneKey, e);
			}
			catch (final Exception e)
			{
				AgentLog.logError("ZoneProvider", "Error getting file from cache", e);
			}
			finally
			{
				if (snap != null)
				{
					snap.close();
				}
			}
		}
		return centroids;
	}

	protected DiskLruCache getCache()
	{
		if (cache == null)
		{
			try
			{
				// One value per entry, with a size limit of 1000000 bytes; older tiles are evicted
				// once the total exceeds it.
				cache = DiskLruCache.open(getCacheDirectory(),
						1,
						1,
						1000000L);
			}
			catch (final IOException e)
			{
				// The cache stays null after a failed open, so each later getCache call tries to
				// open it again.
				AgentLog.logErrorAndThrow("ZoneProvider", "Unable to get DiskLruCache instance");
			}
		}
		return cache;
	}

	protected void closeCache() throws IOException
	{
		if (cache != null)
		{
			cache.close();
			// Cleared so the next getCache call reopens the cache instead of using a closed one.
			cache = null;
		}
	}
}
