/*
 * Maps SensorReading objects onto the "sensorData" table. toContentValues turns one reading into a
 * row, and getCreateStatement builds the matching schema through TableDefBuilder.
 */
package com.almeren.client.android;

import android.content.ContentValues;

class SensorDataTable extends BaseTable {
	public SensorDataTable(String dbName, String dbVersion) {
		super(dbName, dbVersion, "sensorData");
	}
	
	public ContentValues toContentValues(JsonSerializable ent) {
		SensorReading sm = (SensorReading) ent;
		ContentValues val = new ContentValues();

		val.put("type", sm.getType());
		val.put("attribute", sm.getAttributeString());
		val.put("time", sm.getTime());
		// Every new row gets SQL NULL for sync; the cast selects the Integer overload of put.
		val.put("sync", (Integer) null);
		return val;
	}
	
	public String getCreateStatement() {
		TableDefBuilder builder = createTable(getTableName());
		builder.column(getIdColumnName(), "INTEGER", "PRIMARY KEY", "AUTOINCREMENT")
		 		.column("type", "STRING", "NOT NULL")
		 		.column("attribute", "BLOB")
		 		.column("time", "INTEGER", "NOT NULL")
		 		.column("sync", "INTEGER");
		return builder.toString();
	}

}
