/*
 * Defines the SQLite "location" table and turns an Android Location into a row for it.
 * getCreateStatement builds the schema, toContentValues fills a row whose keys must match those
 * column names, and getSortOrder returns rows newest first by time.
 */
package com.almeren.client.android;

import android.content.ContentValues;
import android.location.Location;

class LocationTable extends BaseTable {
    public LocationTable(String databaseName, String databaseVersion) {
        super (databaseName, databaseVersion, "location");
    }

    @Override
    public String getSortOrder () {
        return orderBy("time", "DESC");
    }

    public ContentValues toContentValues (Location location)
    {
        ContentValues ret = new ContentValues();

        ret.put("latitude", location.getLatitude());
        ret.put("longitude", location.getLongitude());

        // prefer the network location type from the extras when present
        if (location.getExtras() != null && location.getExtras().containsKey("networkLocationType"))
            ret.put("provider", location.getExtras().get("networkLocationType").toString());
        else
            ret.put("provider", location.getProvider());
        // Altitude, bearing, accuracy and speed are stored only when the Location reports them, so
        // missing readings stay NULL instead of becoming 0.
        if (location.hasAltitude()) ret.put("altitude", location.getAltitude());
        if (location.hasBearing()) ret.put("bearing", location.getBearing());
        if (location.hasAccuracy()) ret.put("accuracy", location.getAccuracy());
        if (location.hasSpeed()) ret.put("speed", location.getSpeed());

        // A fix with time 0 is stamped with the current wall-clock time, so the NOT NULL time
        // column always gets a value.
        ret.put("time", location.getTime() == 0 ? System.currentTimeMillis() : location.getTime());
        // Every new row stores sync as an explicit NULL.
        ret.put("sync",(Integer)null);


        return ret;
    }


    public String getCreateStatement () {
        // Only latitude, longitude and time are NOT NULL, which matches the keys toContentValues
        // always puts.
        return createTable(getTableName())
                .column(getIdColumnName(), "INTEGER", "PRIMARY KEY", "AUTOINCREMENT")
                .column("latitude", "REAL", "NOT NULL")
                .column("longitude", "REAL", "NOT NULL")
                .column("bearing", "REAL")
                .column("accuracy", "REAL")
                .column("speed", "REAL")
                .column("provider", "STRING")
                .column("altitude", "REAL")
                .column("time", "INTEGER", "NOT NULL")
                .column("sync", "INTEGER")
                .toString();
    }
}
