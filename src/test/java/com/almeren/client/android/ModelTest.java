/*
 * Exercises the SDK's data model on its own. Table definitions are created and filled in an
 * in-memory SQLite database and read back in their sort order. SyncBatch and PlaceQuery are
 * serialized to JSON, and Attribute and LocationEntry parse stored JSON strings. The assertions
 * compare exact JSON text, so key order and which null or empty fields are dropped are part of
 * what is checked.
 */
package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelTest {
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset();
		// create(null) opens an in-memory database, so each test starts with no tables and
		// tearDown's close discards everything.
		db = SQLiteDatabase.create(null);
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Only latitude and time vary. Provider, longitude and accuracy are fixed so the expected JSON
	 * can be written out literally.
	 */
	private static Location location(double lat, long time) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(-122.3);
		location.setAccuracy(12);
		location.setTime(time);
		return location;
	}

	@Test
	public void locationRowsComeBackNewestFirst() throws Exception {
		LocationTable table = new LocationTable("agent.db", "1");
		db.execSQL(table.getCreateStatement());
		db.insert(table.getTableName(), null, table.toContentValues(location(47.1, 1000)));
		db.insert(table.getTableName(), null, table.toContentValues(location(47.2, 2000)));
		// Queries with the table's own sort order. moveToFirst lands on the time-2000 row even
		// though it was inserted second, which shows newest-first ordering.
		Cursor cursor = db.query(table.getTableName(), null, null, null, null, null, table.getSortOrder());
		cursor.moveToFirst();
		GeoLocation newest = GeoLocation.fromCursor(cursor);
		assertEquals("{\"provider\":\"gps\",\"latitude\":47.2,\"longitude\":-122.3,\"accuracy\":12,"
				+ "\"altitude\":0,\"time\":2000}", newest.toJson().toString());
		assertEquals(2, cursor.getCount());
	}

	@Test
	public void sensorRowsKeepTheirAttributes() {
		SensorDataTable table = new SensorDataTable("agent.db", "1");
		db.execSQL(table.getCreateStatement());
		SensorReading reading = new SensorReading();
		reading.setType("accelerometer");
		reading.setTime(5L);
		reading.setAttributes(Collections.singletonList(new Attribute("x", "0.5")));
		db.insert(table.getTableName(), null, table.toContentValues(reading));
		Cursor cursor = db.query(table.getTableName(), null, null, null, null, null, table.getSortOrder());
		cursor.moveToFirst();
		// Comparing the JSON of the stored reading and the read-back reading covers type, time and
		// the attribute list in one check.
		assertEquals(reading.toJson().toString(), SensorReading.fromCursor(cursor).toJson().toString());
	}

	@Test
	public void syncBatchCarriesOnlySectionsWithData() throws Exception {
		SyncBatch batch = new SyncBatch();
		batch.setDeviceId("device");
		// A batch holding only a device id serializes to null, not to an object with empty
		// sections.
		assertNull(batch.toJson());
		// The second argument, 3000, replaces the location's own time of 1000 in the batch, as the
		// time assertion below confirms.
		batch.addLocation(GeoLocation.fromLocation(location(47.1, 1000), 3000));
		PlaceQuery query = PlaceQuery.fromJson("{\"latitude\":47.1,\"time\":7,\"place\":[{\"name\":\"Cafe\",\"latitude\":47.1}]}");
		batch.addPlaceQuery(query);
		JSONObject json = new JSONObject(batch.toJson());
		assertEquals("[\"deviceIdentifier\",\"location\",\"placeQuery\"]", sortedNames(json));
		assertEquals(3000, json.getJSONArray("location").getJSONObject(0).getLong("time"));
		// Round trip: parsing the query's own JSON and serializing it again yields the same text.
		assertEquals(query.toJson().toString(), PlaceQuery.fromJson(query.toJson().toString()).toJson().toString());
		assertEquals("Cafe", json.getJSONArray("placeQuery").getJSONObject(0).getJSONArray("place")
				.getJSONObject(0).getString("name"));
	}

	/**
	 * Quotes, sorts and comma-joins the object's keys, so the assertion does not depend on
	 * JSONObject's key order.
	 */
	private static String sortedNames(JSONObject json) {
		String[] names = new String[json.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = "\"" + json.names().optString(i) + "\"";
		}
		Arrays.sort(names);
		return "[" + String.join(",", names) + "]";
	}

	@Test
	public void attributesAndSignificantPlacesParse() {
		assertNull(Attribute.toJsonString(null));
		String json = Attribute.toJsonString(Arrays.asList(new Attribute("a", "1"), new Attribute("b", null)));
		assertEquals(json, Attribute.toJsonString(Attribute.fromJsonString(json)));
		// An attribute with neither a name nor a value survives a round trip as {}.
		assertEquals("[{}]", Attribute.toJsonString(Attribute.fromJsonString("[{}]")));
		assertEquals("{}", PlaceQuery.fromJson("{}").toJson().toString());
		// Null fields and place entries with no content are dropped, and the output lists place
		// before time.
		assertEquals("{\"place\":[{\"name\":\"Cafe\"}],\"time\":7}", PlaceQuery.fromJson(
				"{\"latitude\":null,\"time\":7,\"place\":[{},{\"name\":\"Cafe\",\"longitude\":null}]}").toJson().toString());

		// Each entry carries lb, la and ln. The test expects parseAll to return only "home": the
		// complete "work" entry after the "bad" entry, which has no coordinates, is not returned
		// either.
		AgentConfig.significantPlaces = "[{\"lb\":\"home\",\"la\":47.1,\"ln\":-122.3},{\"lb\":\"bad\"},"
				+ "{\"lb\":\"work\",\"la\":47.2,\"ln\":-122.4}]";
		assertEquals(1, LocationEntry.parseAll().size());
		assertEquals("home", LocationEntry.parseAll().get(0).getLabel());
	}
}
